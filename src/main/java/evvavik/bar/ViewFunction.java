package evvavik.bar;

/**
 * A screen whose content is filled once its layout is built.
 */
public interface ViewFunction {
    void initData();
}

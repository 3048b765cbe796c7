/*
 * Holds the working state for sampled audio data as public mutable fields with no methods; callers
 * read and write them directly.
 */
package evvavik.pub;

public class GradAudioInfo {
    public SampleMode sampleMode =  SampleMode.Default;
    public int sample = 0;
    public int lastSample = 0;
    public int dataArrayIndex = 0;
    /**
     * The arrays have fixed sizes (500, 50, 11 and 10x10 grids), so indexes such as dataArrayIndex
     * and finalArrayPosition must stay below those sizes.
     */
    public int[] dataArray = new int[500];
    public Boolean isException  = false;
    public int[] finalDataArray = new int[50];
    public int finalArrayPosition = 0;
    public int[] readData = new int[11];
    public int[][] saveData = new int[10][10];
    public int allMemory;
    public int[] memoryLost = new int[10];
    public int length = 1;
    public int countTwenty = 0;
    public int[][] save56 = new int[10][10];
    public int[][] save52 = new int[10][10];
    public int readDataIndex;
    public int threshold;
    public int y = 0;
    public int catchCount = 0;
}

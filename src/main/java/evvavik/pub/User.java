package evvavik.pub;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;

/**
 * One of the app's user slots (0 .. USER_COUNT - 1), kept in the "user" settings file. A slot
 * without name and UID is empty.
 */
public class User {
    public static final int USER_COUNT = 10;

    private final int position;
    private int type;
    private String firstName;
    private String lastName;
    private String uid;
    /** Centimetres; -1 when not set. */
    private int height = -1;
    private String yearOfBirth;
    private String monthOfBirth;
    private String dayOfBirth;
    /** 0 not set, 1 male, 2 female. */
    private int gender;

    private User(int position) {
        this.position = position;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static int getUserCount(Context context) {
        return USER_COUNT;
    }

    public static User load(Context context, int position) {
        SharedPreferences p = prefs(context);
        String k = "user" + position + "_";
        User user = new User(position);
        user.type = p.getInt(k + "type", 0);
        user.firstName = p.getString(k + "first_name", null);
        user.lastName = p.getString(k + "last_name", null);
        user.uid = p.getString(k + "uid", null);
        user.height = p.getInt(k + "height", -1);
        user.yearOfBirth = p.getString(k + "year", null);
        user.monthOfBirth = p.getString(k + "month", null);
        user.dayOfBirth = p.getString(k + "day", null);
        user.gender = p.getInt(k + "gender", 0);
        return user;
    }

    /** The empty slot with the lowest position, or null when every slot is taken. */
    public static User getFirstEmptyUser(Context context) {
        for (int i = 0; i < USER_COUNT; i++) {
            User user = load(context, i);
            if (user.isEmpty())
                return user;
        }
        return null;
    }

    /** Stores this user in its slot; a user without a first name is not stored. */
    public boolean save(Context context) {
        if (firstName == null || firstName.trim().isEmpty())
            return false;
        String k = "user" + position + "_";
        return prefs(context).edit()
                .putInt(k + "type", type)
                .putString(k + "first_name", firstName)
                .putString(k + "last_name", lastName)
                .putString(k + "uid", uid)
                .putInt(k + "height", height)
                .putString(k + "year", yearOfBirth)
                .putString(k + "month", monthOfBirth)
                .putString(k + "day", dayOfBirth)
                .putInt(k + "gender", gender)
                .commit();
    }

    public boolean isEmpty() {
        return isBlank(firstName) && isBlank(lastName) && isBlank(uid);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** First and last name, e.g. "Ann Lee"; "" for an empty slot. */
    public String getDisplayName() {
        StringBuilder name = new StringBuilder();
        if (!isBlank(firstName))
            name.append(firstName.trim());
        if (!isBlank(lastName))
            name.append(name.length() > 0 ? " " : "").append(lastName.trim());
        return name.toString();
    }

    /** The UID written to a mat for this user: its first name, or null without one. */
    public byte[] getUidBytes() {
        return isBlank(firstName) ? null : firstName.getBytes(StandardCharsets.UTF_8);
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUid() {
        return uid;
    }

    public int getHeight() {
        return height;
    }

    public String getYearOfBirth() {
        return yearOfBirth;
    }

    public String getMonthOfBirth() {
        return monthOfBirth;
    }

    public String getDayOfBirth() {
        return dayOfBirth;
    }

    public int getGender() {
        return gender;
    }

}

/*
 * Holds each answer in a plain field that is set and read through accessors; no setter checks,
 * trims or converts its value, so whatever the caller passes, null included, is what the getter
 * returns.
 */
package evvavik.data.fromat;

/**
 * The personal data that the card-making dialogs collect for a health card: name, sex, birth
 * date, height, contact and the card's group and serial number.
 */
public class MakeCardFormat {
    /**
     * Text fields start as null, unlike country, which starts as an empty string, so code that
     * reads a getter before the matching setter has run must handle null.
     */
    private String firstName;
    private String lastName;
    /** 1 male, 2 female, 0 not set. */
    private int sex = 0;
    /**
     * The birth date is kept as three separate strings, yaer, month and day, with nothing here
     * checking that together they form a real date; a caller that needs a date must parse and
     * combine them itself.
     */
    private String yaer;
    private String month;
    private String day;
    /**
     * Height is kept as text rather than a number, so its unit and format are whatever the caller
     * stored.
     */
    private String height;
    private String email;
    private String phonePrefix;
    private String phone;
    /**
     * country and countryIndex are set separately, and nothing here keeps the index matching the
     * name.
     */
    private String country = "";
    private int countryIndex = 0;
    private String group;
    private String sn;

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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getYaer() {
        return yaer;
    }

    public void setYaer(String yaer) {
        this.yaer = yaer;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhonePrefix(String phonePrefix) {
        this.phonePrefix = phonePrefix;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryIndex(int countryIndex) {
        this.countryIndex = countryIndex;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}

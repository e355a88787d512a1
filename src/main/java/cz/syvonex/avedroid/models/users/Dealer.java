/*
 * Plain dealer record; toString returns only name, which string conversion then shows.
 */
package cz.syvonex.avedroid.models.users;

public class Dealer {

    public int id;

    public String name;

    public String color;

    public String identificationCode;

    public int identificationCodeHash;

    @Override
    public String toString() {
        return name;
    }

}

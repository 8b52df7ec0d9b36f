/*
 * Six upper-case command words are held as string constants, each value matching its field name
 * after the POS_ prefix.
 */
package peldario.com.oceansignalsdk.networking.internal.database;

public class DatabaseCommands {
    public static final String POS_GET = "GET";
    public static final String POS_POKE = "POKE";
    public static final String POS_SET = "SET";
    public static final String POS_RUN = "RUN";
    public static final String POS_PEEK = "PEEK";
    public static final String POS_DELAY = "DELAY";
}

package peldario.com.oceansignalsdk.datastructures.ais;

/**
 * @brief Program Response is a Response Structure
 */
public class ProgramResponse extends Response {
    /*
     * Doesn't do anything (currently), here only as a structure holder.
     */
}

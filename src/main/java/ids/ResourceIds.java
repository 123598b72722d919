/*
 * Holds three public, non-final static int ids that any code may read or reassign.
 */
package ids;

public abstract class ResourceIds {

    public static int primaryStringId = 2131296520;
    public static int secondaryStringId = 2131296830;
    public static int tertiaryStringId = 2131296947;

}

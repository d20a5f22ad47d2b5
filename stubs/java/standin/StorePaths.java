/* Stand-in support: the slash-separated paths of the database and storage stand-ins. */
package standin;

public class StorePaths {
    /** The child's path under the parent, without empty, leading or trailing segments. */
    public static String join(String parent, String child) {
        return (parent + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
    }
}

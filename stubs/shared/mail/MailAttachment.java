/* Stand-in for the client's shared mail part: a file attached to an outgoing mail. */
package shared.mail;

public class MailAttachment {
    private final String name;
    private final String path;
    private final int option;

    /** option: how the mail carries the file, as set in the user's preferences. */
    public MailAttachment(String name, String path, int option) {
        this.name = name;
        this.path = path;
        this.option = option;
    }

    @Override
    public String toString() {
        return name + " (" + path + ")";
    }
}

/* Stand-in for the client's shared attachment part: an item related to a contact whose attachments a table may also list. */
package model.attachment;

public class ContactRelation {
}

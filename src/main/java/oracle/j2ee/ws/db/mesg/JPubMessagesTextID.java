package oracle.j2ee.ws.db.mesg;

/**
 * Marks a source of the JPubMessagesText bundle's messages.
 */
public interface JPubMessagesTextID {
}

/*
 * Carries the server id of a saved note.
 */
package talmefen.shoptap.talmefen.events;

public class NoteSavedEvent {

    public String serverId;

    public NoteSavedEvent(String serverId) {
        this.serverId = serverId;
    }
}

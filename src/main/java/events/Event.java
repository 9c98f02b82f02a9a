package events;

/**
 * A value posted through LiveData that is to be handled once: the first getContentIfNotHandled()
 * returns it, every later call returns null.
 */
public class Event {
    private Object content;

    public Event(Object content) {
        this.content = content;
    }

    public Object getContentIfNotHandled() {
        Object handled = content;
        content = null;
        return handled;
    }
}

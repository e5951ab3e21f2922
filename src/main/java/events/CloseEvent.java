package events;

/** Asks the open notice screens to close. */
public class CloseEvent {
}

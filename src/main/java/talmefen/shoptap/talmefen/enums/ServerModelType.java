package talmefen.shoptap.talmefen.enums;

/**
 * Names the server model kinds; the constants carry no data.
 */
public enum ServerModelType {
    Zine, Note, User, CurrentUser, Tag, Comment, Poll, PollChoice
}

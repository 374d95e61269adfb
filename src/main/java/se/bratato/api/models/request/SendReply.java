package se.bratato.api.models.request;

/**
 * Body of POST /ads/{id}/replies: {"reply": {...}}.
 */
public class SendReply {

    private final Reply reply;

    public SendReply(Reply reply) {
        this.reply = reply;
    }
}

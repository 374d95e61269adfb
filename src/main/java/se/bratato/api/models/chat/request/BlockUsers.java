package se.bratato.api.models.chat.request;

import java.util.List;

/**
 * Body of POST /chat/users/block: the account ids to block.
 */
public class BlockUsers {

    private final List<String> users;

    public BlockUsers(List<String> users) {
        this.users = users;
    }
}

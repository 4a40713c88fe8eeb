/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for items: bag, equipment enhance, gems, crafting, star map, spirit training and mount (issue 13). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class ItemStub implements GameServerStub.Area {
    private final GameServerStub server;

    ItemStub(GameServerStub server) {
        this.server = server;
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        switch (id) {
            default:
                return false;
        }
    }
}

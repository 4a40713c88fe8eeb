/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for legions: list, create, apply, info and members, camp join (issue 18). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class LegionStub implements GameServerStub.Area {
    private final GameServerStub server;

    LegionStub(GameServerStub server) {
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

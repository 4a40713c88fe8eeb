/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for generals: info and equipment, formation, peerage, potential, tavern, wine-soul draw (issue 12). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class GeneralStub implements GameServerStub.Area {
    private final GameServerStub server;

    GeneralStub(GameServerStub server) {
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

/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for battles: arena, playback, gods-war, campaign stages, idle battle, dungeons, hunting war (issue 17). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class BattleStub implements GameServerStub.Area {
    private final GameServerStub server;

    BattleStub(GameServerStub server) {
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

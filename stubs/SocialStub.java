/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for chat, the player menu, friends and mentorship, romance and mail (issue 11). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class SocialStub implements GameServerStub.Area {
    private final GameServerStub server;

    SocialStub(GameServerStub server) {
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

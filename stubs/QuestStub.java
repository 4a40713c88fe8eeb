/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for quests and tasks: NPC quests, the quest board, loop and illusion tasks (issue 10). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class QuestStub implements GameServerStub.Area {
    private final GameServerStub server;

    QuestStub(GameServerStub server) {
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

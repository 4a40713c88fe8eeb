/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for shop, recharge and VIP, sign-in, online gift, shake money, stamina (issue 15). The request and reply layouts are written above each handler.
 */
package stubs;

import java.util.List;

final class ShopStub implements GameServerStub.Area {
    private final GameServerStub server;

    ShopStub(GameServerStub server) {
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

/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the real game server: its
 * answers for shop, recharge and VIP, sign-in, online gift, shake money, stamina. The request and reply layouts are written above each handler.
 *
 * It keeps each role's money (the seven value slots of the client's Entity: 1 银币, 2 礼券, 3 金币,
 * 4-6 the three wine souls, 7 积分) from the seed's money lines, and takes a price from it on
 * every purchase; a role without a line gets the line of '*'.
 *
 * Answered: 8803-8807, 8809, 8810 (shop; 8811 follows 8809), 7812, 7813 (sign-in), 7814 (stamina),
 * 8852 (online gift), 7710-7712 (shake money), 8401, 8402, 8406 (VIP, recharge screen). Pushed
 * after entering the world: 8601 (money), 7820 (sign-in day, stamina price), 7807 (VIP chest), 7808 (stamina), 8851
 * (online gift). Not answered: 8408 and 8409 (pay amounts and the channel's order): the client
 * sends them only in a channel build (VipGiftScreen opens on a test server only, 8409 on the
 * channel SDK's "getorderid"), and nothing here takes a payment or credits a recharge.
 */
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShopStub implements GameServerStub.Area {
    private final GameServerStub server;
    /** Seed money lines by role name ('*' for any other role), and the money of roles seen. */
    private final Map<String, long[]> seedMoney = new HashMap<>();
    private final Map<Long, long[]> money = new HashMap<>();
    /** The goods of the gem (503), equipment (501), prop (504) and wine-soul (505) shops. */
    private final List<Goods> goods = new ArrayList<>();
    /** The mystery shop's goods (233) and the prop shop's description lines (8811). */
    private final List<Mystery> mystery = new ArrayList<>();
    private final List<String> shopText = new ArrayList<>();
    /** Per role: goods id -> pieces bought today in the mystery shop; key 0 holds the day's total. */
    private final Map<Long, Map<Integer, Integer>> mysteryBought = new HashMap<>();
    private final long startedAt = System.currentTimeMillis();
    /** Sign-in rewards per day {stamina, coupons, silver}; per role {days signed, stand-in day of the last}. */
    private final List<int[]> signDays = new ArrayList<>();
    private final Map<Long, int[]> signState = new HashMap<>();
    /** Online gifts {seconds online, coupons, silver} and names; per role {next gift, ms it is due}. */
    private final List<int[]> gifts = new ArrayList<>();
    private final List<String> giftNames = new ArrayList<>();
    private final Map<Long, long[]> giftState = new HashMap<>();
    /** VIP levels {level, least total, most total, gift id} with gift names and texts; per role the
     *  past recharge total (vip lines) and the gift ids claimed. */
    private final List<long[]> vipLevels = new ArrayList<>();
    private final List<String[]> vipTexts = new ArrayList<>();
    private final Map<String, Long> seedRecharged = new HashMap<>();
    private final Map<Long, List<Integer>> vipClaimed = new HashMap<>();
    /** Per role shake-money state {level, exp, day, coupon shakes that day, gold shakes, silver won}. */
    private final Map<Long, long[]> shake = new HashMap<>();
    private final java.util.Random random = new java.util.Random();
    /** Per role {stamina, stand-in day, stamina purchases that day}. */
    private final Map<Long, int[]> stamina = new HashMap<>();

    ShopStub(GameServerStub server) {
        this.server = server;
    }

    /** One shelf entry: ShopScreen's ShopItem. */
    static final class Goods {
        int shop;
        int group;
        int id;
        int item;
        int quality;
        int icon;
        int currency;
        long price;
        long basePrice;
        int max;
        String name;
    }

    /** One mystery-shop entry: ShopScreen's ShopGoods. */
    static final class Mystery {
        int id;
        int stock;
        int icon;
        int item;
        int[] kinds;
        long[] prices;
        String name;
    }

    /*
     * Seed kinds (stubs/seed.txt, shop section):
     *   money ROLE S1 S2 S3 S4 S5 S6 S7            a role's value slots 1-7 ('*' any other role)
     *   shopgoods SHOP GROUP ID ITEM QUALITY ICON CURRENCY PRICE BASEPRICE MAX NAME
     *   mystery ID STOCK ICON ITEM KIND:PRICE[,KIND:PRICE...] NAME
     *   shoptext LINE                                one line of the prop shop's description
     *   signday STAMINA COUPONS SILVER               the reward of one day of the sign-in cycle
     *   onlinegift SECONDS COUPONS SILVER NAME       the next online gift, due SECONDS after the last
     *   viplevel LEVEL LEAST MOST GIFTID COUPONS GIFTNAME TEXT   a VIP level by recharge total
     *   vip ROLE TOTAL                               what a role has recharged before (no purchase
     *                                                on the stand-in adds to it)
     */
    @Override
    public boolean seed(String kind, String rest) {
        String[] w = rest.split("\\s+");
        switch (kind) {
            case "money": {
                long[] slots = new long[8];
                for (int i = 1; i < 8; i++) {
                    slots[i] = Long.parseLong(w[i]);
                }
                seedMoney.put(w[0], slots);
                return true;
            }
            case "shopgoods": {
                Goods g = new Goods();
                g.shop = Integer.parseInt(w[0]);
                g.group = Integer.parseInt(w[1]);
                g.id = Integer.parseInt(w[2]);
                g.item = Integer.parseInt(w[3]);
                g.quality = Integer.parseInt(w[4]);
                g.icon = Integer.parseInt(w[5]);
                g.currency = Integer.parseInt(w[6]);
                g.price = Long.parseLong(w[7]);
                g.basePrice = Long.parseLong(w[8]);
                g.max = Integer.parseInt(w[9]);
                g.name = w[10];
                goods.add(g);
                return true;
            }
            case "mystery": {
                Mystery m = new Mystery();
                m.id = Integer.parseInt(w[0]);
                m.stock = Integer.parseInt(w[1]);
                m.icon = Integer.parseInt(w[2]);
                m.item = Integer.parseInt(w[3]);
                String[] prices = w[4].split(",");
                m.kinds = new int[prices.length];
                m.prices = new long[prices.length];
                for (int i = 0; i < prices.length; i++) {
                    String[] kp = prices[i].split(":");
                    m.kinds[i] = Integer.parseInt(kp[0]);
                    m.prices[i] = Long.parseLong(kp[1]);
                }
                m.name = w[5];
                mystery.add(m);
                return true;
            }
            case "shoptext":
                shopText.add(rest);
                return true;
            case "onlinegift":
                gifts.add(new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])});
                giftNames.add(w[3]);
                return true;
            case "viplevel":
                vipLevels.add(new long[] {Long.parseLong(w[0]), Long.parseLong(w[1]), Long.parseLong(w[2]),
                        Long.parseLong(w[3]), Long.parseLong(w[4])});
                vipTexts.add(new String[] {w[5], w[6]});
                return true;
            case "vip":
                seedRecharged.put(w[0], Long.parseLong(w[1]));
                return true;
            case "signday":
                signDays.add(new int[] {Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])});
                return true;
            default:
                return false;
        }
    }

    /**
     * After 7802: the role's money (8601), so the shop's bars and the status panel show it, the
     * sign-in and stamina-purchase state (7820), the VIP chest (7807) and the stamina (7808).
     */
    @Override
    public void enteredWorld(GameServerStub.Session session, GameServerStub.Role role, List<byte[]> replies) {
        replies.add(moneyUpdate(role, 1, 2, 3, 4, 5, 6, 7));
        replies.add(signAndStaminaState(role));
        replies.add(vipChestState(role));
        replies.add(staminaUpdate(role));
        replies.add(giftUpdate(8851, role, null));
    }

    @Override
    public boolean handle(GameServerStub.Session session, int id, GameServerStub.In in, List<byte[]> replies) {
        GameServerStub.Role role = server.currentRole(session);
        switch (id) {
            case 8803: {
                in.readLong();
                int level = in.readInt();
                replies.add(itemList(8803, role, 503, level, false));
                return true;
            }
            case 8804:
                in.readLong();
                replies.add(itemList(8804, role, 505, -1, false));
                return true;
            case 8806:
                in.readLong();
                replies.add(itemList(8806, role, 501, -1, true));
                return true;
            case 8809:
                replies.add(itemList(8809, role, 504, -1, false));
                replies.add(shopText());
                return true;
            case 8807:
                replies.add(mysteryList(role));
                return true;
            case 8805:
                in.readLong();
                buyItem(role, in.readShort(), in.readShort(), replies);
                return true;
            case 8810:
                buyMystery(role, in.readShort(), in.readShort(), replies);
                return true;
            case 7813:
                replies.add(signInfo(role));
                return true;
            case 7812:
                signIn(role, in.readByte(), replies);
                return true;
            case 7814:
                buyStamina(role, replies);
                return true;
            case 8852:
                in.readLong();
                claimGift(role, replies);
                return true;
            case 8401:
                replies.add(vipInfo(role));
                return true;
            case 8402:
                claimVipGift(role, in.readInt(), replies);
                return true;
            case 8406:
                replies.add(rechargeInfo(role));
                return true;
            case 7710:
                replies.add(shakeInfo(role));
                return true;
            case 7711:
                replies.add(shakeSettle(role));
                return true;
            case 7712:
                shakeMoney(role, in.readByte(), replies);
                return true;
            default:
                return false;
        }
    }

    synchronized long[] moneyOf(GameServerStub.Role role) {
        return money.computeIfAbsent(role.id, k -> {
            long[] seeded = seedMoney.containsKey(role.name) ? seedMoney.get(role.name) : seedMoney.get("*");
            return seeded == null ? new long[8] : seeded.clone();
        });
    }

    private String currencyName(int kind) {
        String[] names = server.state.setting("currencyNames").split("\\s+");
        return kind >= 1 && kind <= names.length ? names[kind - 1] : "货币" + kind;
    }

    /*
     * 8601 value slots (LoadingManager case 8601): z true, b count, count x {b slot, l value}.
     */
    byte[] moneyUpdate(GameServerStub.Role role, int... slots) {
        long[] m = moneyOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8601);
        out.writeBoolean(true);
        out.writeByte(slots.length);
        for (int slot : slots) {
            out.writeByte(slot);
            out.writeLong(m[slot]);
        }
        return out.frame();
    }

    /*
     * The shelf replies (TeamPacketHandler -> ShopScreen):
     *   8803 gem goods of level i (request l roleId, i level), 8809 prop goods (empty request):
     *     z true, products;
     *   8804 wine-soul goods (request l roleId): z true, l soul4, l soul5, l soul6, products;
     *   8806 equipment goods (request l roleId): z true, i groupCount, groupCount x {i priority, products};
     *   failure: z false, s message.
     * products (ShopScreen.readProducts): i count, count x {i goodsId (sent back to buy), i itemId,
     *   s name, b quality, l basePrice, l price, b rank, i iconId, b 1, b currency, i maxPerBuy}.
     * The goods are the seed's shopgoods lines of that shop (and gem level / equipment group).
     */
    private byte[] itemList(int replyId, GameServerStub.Role role, int shop, int group, boolean grouped) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, replyId);
        if (role == null) {
            out.writeBoolean(false);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        out.writeBoolean(true);
        if (replyId == 8804) {
            long[] m = moneyOf(role);
            out.writeLong(m[4]);
            out.writeLong(m[5]);
            out.writeLong(m[6]);
        }
        if (grouped) {
            List<Integer> groups = new ArrayList<>();
            for (Goods g : goods) {
                if (g.shop == shop && !groups.contains(g.group)) {
                    groups.add(g.group);
                }
            }
            out.writeInt(groups.size());
            for (int priority : groups) {
                out.writeInt(priority);
                writeProducts(out, shop, priority);
            }
        } else {
            writeProducts(out, shop, group);
        }
        return out.frame();
    }

    private void writeProducts(GameServerStub.Out out, int shop, int group) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods) {
            if (g.shop == shop && (group == -1 || g.group == group)) {
                list.add(g);
            }
        }
        out.writeInt(list.size());
        for (Goods g : list) {
            out.writeInt(g.id);
            out.writeInt(g.item);
            out.writeString(g.name);
            out.writeByte(g.quality);
            out.writeLong(g.basePrice);
            out.writeLong(g.price);
            out.writeByte(g.quality);
            out.writeInt(g.icon);
            out.writeByte(1);
            out.writeByte(g.currency);
            out.writeInt(g.max);
        }
    }

    /* 8811 the prop shop's description (ShopScreen.handleShopText): i lineCount, lines. */
    private byte[] shopText() {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8811);
        out.writeInt(shopText.size());
        for (String line : shopText) {
            out.writeString(line);
        }
        return out.frame();
    }

    /*
     * 8805 buy (PurchaseScreen, TeamPacketHandler.sendBuyItem): l roleId, h goodsId, h count.
     * Reply 8805 (ShopScreen.handleBuyResult): z true, b 0 (no table updates; the bag is not the
     * stand-in's), then 8601 with the paid slot; failure z false, s message: unknown goods, a count
     * outside 1..maxPerBuy, or not enough of the goods' currency.
     */
    private void buyItem(GameServerStub.Role role, int goodsId, int count, List<byte[]> replies) {
        Goods found = null;
        for (Goods g : goods) {
            if (g.id == goodsId) {
                found = g;
            }
        }
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8805);
        String error = null;
        if (role == null) {
            error = "请先进入游戏";
        } else if (found == null) {
            error = "商品不存在";
        } else if (count < 1 || count > found.max) {
            error = "每次最多购买" + found.max + "个";
        } else if (!pay(role, new int[] {found.currency}, new long[] {found.price}, count)) {
            error = currencyName(found.currency) + "不足";
        }
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        out.writeBoolean(true);
        out.writeByte(0);
        replies.add(out.frame());
        replies.add(moneyUpdate(role, found.currency));
    }

    /** Takes count times each price from the role's money, all or nothing. */
    private synchronized boolean pay(GameServerStub.Role role, int[] kinds, long[] prices, int count) {
        long[] m = moneyOf(role);
        for (int i = 0; i < kinds.length; i++) {
            if (m[kinds[i]] < prices[i] * count) {
                return false;
            }
        }
        for (int i = 0; i < kinds.length; i++) {
            m[kinds[i]] -= prices[i] * count;
        }
        return true;
    }

    /*
     * 8807 mystery goods (empty request). Reply (ShopScreen.handleShopData): b 0 (no value slots),
     *   i count, count x {i goodsId, s name, i iconId, i maxPerBuy (what is left today), i left,
     *   b priceCount, priceCount x {b kind, l price}, b 0 (no pooled slots), l 0, i itemId, s name,
     *   b 0, b 0, b 0 (no tags)}, i dailyLimit, i boughtToday, l ms to the next refresh.
     * A day of the stand-in is the setting dayMs, counted from the server's start; the counts
     * bought go back to 0 when it turns.
     */
    private byte[] mysteryList(GameServerStub.Role role) {
        Map<Integer, Integer> bought = mysteryBought(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8807);
        out.writeByte(0);
        out.writeInt(mystery.size());
        for (Mystery m : mystery) {
            int left = Math.max(0, m.stock - bought.getOrDefault(m.id, 0));
            out.writeInt(m.id);
            out.writeString(m.name);
            out.writeInt(m.icon);
            out.writeInt(left);
            out.writeInt(left);
            out.writeByte(m.kinds.length);
            for (int i = 0; i < m.kinds.length; i++) {
                out.writeByte(m.kinds[i]);
                out.writeLong(m.prices[i]);
            }
            out.writeByte(0);
            out.writeLong(0);
            out.writeInt(m.item);
            out.writeString(m.name);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        }
        long day = Math.max(1, server.state.intSetting("dayMs"));
        out.writeInt(server.state.intSetting("mysteryDailyLimit"));
        out.writeInt(bought.getOrDefault(0, 0));
        out.writeLong(day - (System.currentTimeMillis() - startedAt) % day);
        return out.frame();
    }

    private synchronized Map<Integer, Integer> mysteryBought(GameServerStub.Role role) {
        long day = Math.max(1, server.state.intSetting("dayMs"));
        long today = (System.currentTimeMillis() - startedAt) / day;
        Map<Integer, Integer> bought = mysteryBought.computeIfAbsent(role == null ? 0 : role.id, k -> new HashMap<>());
        if (bought.getOrDefault(-1, 0) != today) {
            bought.clear();
            bought.put(-1, (int) today);
        }
        return bought;
    }

    /*
     * 8810 buy mystery goods (PurchaseScreen, TeamPacketHandler.sendBuyGoods): h goodsId, h count.
     * Reply 8810, empty (ShopScreen asks for the goods again with 8807), after 8601 with the paid
     * slots; a refusal (unknown goods, more than is left, the day's limit, not enough money) is a
     * 1899 text before the 8810.
     */
    private void buyMystery(GameServerStub.Role role, int goodsId, int count, List<byte[]> replies) {
        Mystery found = null;
        for (Mystery m : mystery) {
            if (m.id == goodsId) {
                found = m;
            }
        }
        Map<Integer, Integer> bought = mysteryBought(role);
        String error = null;
        if (role == null) {
            error = "请先进入游戏";
        } else if (found == null) {
            error = "商品不存在";
        } else if (count < 1 || bought.getOrDefault(found.id, 0) + count > found.stock) {
            error = "商品剩余数量不足";
        } else if (bought.getOrDefault(0, 0) + count > server.state.intSetting("mysteryDailyLimit")) {
            error = "今日购买次数已用完";
        } else if (!pay(role, found.kinds, found.prices, count)) {
            error = currencyName(found.kinds[0]) + "不足";
        }
        if (error != null) {
            GameServerStub.Out text = new GameServerStub.Out(GameServerStub.TYPE_GAME, 1899);
            text.writeString(error);
            replies.add(text.frame());
        } else {
            bought.merge(found.id, count, Integer::sum);
            bought.merge(0, count, Integer::sum);
            replies.add(moneyUpdate(role, found.kinds));
        }
        replies.add(new GameServerStub.Out(GameServerStub.TYPE_GAME, 8810).frame());
    }

    /** The stand-in's day number: dayMs periods since the server started. */
    private int today() {
        return (int) ((System.currentTimeMillis() - startedAt) / Math.max(1, server.state.intSetting("dayMs")));
    }

    /** {days signed in the cycle, day of the last sign-in (-1 none), day of the last VIP chest}. */
    private synchronized int[] signOf(GameServerStub.Role role) {
        return signState.computeIfAbsent(role.id, k -> new int[] {0, -1, -1});
    }

    /** {stamina, day, purchases that day}; the purchases start again each day. */
    synchronized int[] staminaOf(GameServerStub.Role role) {
        int[] st = stamina.computeIfAbsent(role.id, k -> new int[] {server.state.intSetting("staminaStart"), today(), 0});
        if (st[1] != today()) {
            st[1] = today();
            st[2] = 0;
        }
        return st;
    }

    private int staminaCost(int bought) {
        return server.state.intSetting("staminaCost") + bought * server.state.intSetting("staminaCostStep");
    }

    /*
     * 7820 (SignInPacketHandler): z signInOpen (today not yet signed), z false (no treasure node),
     *   z false (the sign-in screen stays closed), b today's day of the cycle, b vipLevel,
     *   b staminaPerPurchase, h next purchase's cost.
     */
    private byte[] signAndStaminaState(GameServerStub.Role role) {
        int[] sign = signOf(role);
        int[] st = staminaOf(role);
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7820);
        out.writeBoolean(sign[1] != today());
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeByte(sign[0] % Math.max(1, signDays.size()));
        out.writeByte(vipOf(role));
        out.writeByte(server.state.intSetting("staminaPerBuy"));
        out.writeShort(staminaCost(st[2]));
        return out.frame();
    }

    /*
     * 7807 (ProtocolHandler): b VIP badge 0, b 0, h attack (both as 1802 sends them), z the VIP chest
     *   is open (a VIP level, not claimed today), h next stamina purchase's cost, h stamina per purchase.
     */
    private byte[] vipChestState(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7807);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(role.level * server.state.intSetting("attackPerLevel"));
        out.writeBoolean(vipOf(role) > 0 && signOf(role)[2] != today());
        out.writeShort(staminaCost(staminaOf(role)[2]));
        out.writeShort(server.state.intSetting("staminaPerBuy"));
        return out.frame();
    }

    /* 7808 (ProtocolHandler): h stamina. */
    private byte[] staminaUpdate(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7808);
        out.writeShort(staminaOf(role)[0]);
        return out.frame();
    }

    /*
     * 7813 sign-in data (SignInScreen on show, SignInPacketHandler.requestPanelInfo), empty. Reply:
     *   b 0, b vipLevel, b today's day of the cycle, b dayCount,
     *   dayCount x {b stamina, b coupons, i silver} (the seed's signday lines).
     */
    private byte[] signInfo(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7813);
        if (role == null) {
            out.writeByte(1);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        int[] sign = signOf(role);
        out.writeByte(0);
        out.writeByte(vipOf(role));
        out.writeByte(sign[0] % Math.max(1, signDays.size()));
        out.writeByte(signDays.size());
        for (int[] day : signDays) {
            out.writeByte(day[0]);
            out.writeByte(day[1]);
            out.writeInt(day[2]);
        }
        return out.frame();
    }

    /*
     * 7812 (SignInScreen day slot: b 1 sign in today; VipRewardListener: b 0 the VIP chest).
     * Reply 7812: b 0, b 1 (today's slot is marked and sign-in closes), after 8601 and 7808 with
     * the day's coupons, silver and stamina; the VIP chest: b 0, b 0 (the screen closes) after 8601
     * with vipChestSilver silver a VIP level; a refusal is b 1, s message (already signed today, the
     * VIP chest without a VIP level or claimed today).
     */
    private void signIn(GameServerStub.Role role, int selection, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7812);
        int[] sign = role == null ? null : signOf(role);
        if (role != null && selection == 0 && vipOf(role) > 0 && sign[2] != today()) {
            synchronized (this) {
                sign[2] = today();
                moneyOf(role)[1] += (long) vipOf(role) * setting("vipChestSilver");
            }
            replies.add(moneyUpdate(role, 1));
            out.writeByte(0);
            out.writeByte(0);
            replies.add(out.frame());
            return;
        }
        if (role == null || selection != 1 || sign[1] == today() || signDays.isEmpty()) {
            out.writeByte(1);
            out.writeString(role == null ? "请先进入游戏" : selection == 0 && vipOf(role) > 0 ? "今日VIP宝箱已领取"
                    : selection != 1 ? "VIP等级不足，无法领取宝箱"
                    : signDays.isEmpty() ? "暂无签到奖励" : "今日已经签到了");
            replies.add(out.frame());
            return;
        }
        int[] day = signDays.get(sign[0] % signDays.size());
        synchronized (this) {
            sign[0]++;
            sign[1] = today();
            long[] m = moneyOf(role);
            m[2] += day[1];
            m[1] += day[2];
            staminaOf(role)[0] += day[0];
        }
        replies.add(moneyUpdate(role, 1, 2));
        replies.add(staminaUpdate(role));
        out.writeByte(0);
        out.writeByte(1);
        replies.add(out.frame());
    }

    /*
     * 7814 buy stamina (UpgradePanel, PacketSender.sendPing), empty. The cost is taken from the
     * role's 金币, the rest from its 礼券 (the client's check adds the two). Reply 7814:
     *   b 0, b purchases left today, and while some are left: b next stamina, h next cost;
     *   then 8601 with both slots. A refusal is b 1, s message: none left today, too little money.
     */
    private void buyStamina(GameServerStub.Role role, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7814);
        String error = null;
        int left = 0;
        synchronized (this) {
            int[] st = role == null ? null : staminaOf(role);
            if (role == null) {
                error = "请先进入游戏";
            } else if (st[2] >= server.state.intSetting("staminaBuys")) {
                error = "今日购买体力次数已用完";
            } else {
                long cost = staminaCost(st[2]);
                long[] m = moneyOf(role);
                if (m[3] + m[2] < cost) {
                    error = "金币和礼券不足";
                } else {
                    long fromGold = Math.min(m[3], cost);
                    m[3] -= fromGold;
                    m[2] -= cost - fromGold;
                    st[0] += server.state.intSetting("staminaPerBuy");
                    st[2]++;
                    left = server.state.intSetting("staminaBuys") - st[2];
                }
            }
        }
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        out.writeByte(0);
        out.writeByte(left);
        if (left > 0) {
            out.writeByte(server.state.intSetting("staminaPerBuy"));
            out.writeShort(staminaCost(staminaOf(role)[2]));
        }
        replies.add(out.frame());
        replies.add(moneyUpdate(role, 2, 3));
    }

    /**
     * The role's {next gift, time it is due}; the first is due its SECONDS after the role first
     * enters the world.
     */
    private synchronized long[] giftOf(GameServerStub.Role role) {
        return giftState.computeIfAbsent(role.id, k -> new long[] {0,
                gifts.isEmpty() ? 0 : System.currentTimeMillis() + gifts.get(0)[0] * 1000L});
    }

    /*
     * 8851 the online gift (GiftPage.loadGift), pushed after entering: z a gift is left,
     *   then s name, l ms until it can be claimed, s text. 8852 after a claim starts the same way
     *   (as its part after s "", see claimGift), with the table updates (b 0) after it.
     */
    private byte[] giftUpdate(int id, GameServerStub.Role role, String message) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, id);
        if (id == 8852) {
            out.writeBoolean(true);
            out.writeString(message);
        }
        long[] g = giftOf(role);
        boolean left = g[0] < gifts.size();
        out.writeBoolean(left);
        if (left) {
            int[] gift = gifts.get((int) g[0]);
            out.writeString(giftNames.get((int) g[0]));
            out.writeLong(Math.max(0, g[1] - System.currentTimeMillis()));
            out.writeString("在线" + gift[0] + "秒可领取：礼券+" + gift[1] + "，银币+" + gift[2]);
        }
        if (id == 8852) {
            out.writeByte(0);
        }
        return out.frame();
    }

    /*
     * 8852 claim the online gift (GiftPage, ProtocolHandler.sendRequest2): l roleId. Reply 8852:
     *   z true, s "" and the next gift as in 8851, b 0 (after 8601 with the reward);
     *   not due yet: z true, s message, l ms left; none left: z false, s message.
     */
    private void claimGift(GameServerStub.Role role, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8852);
        long[] g = role == null ? null : giftOf(role);
        if (role == null || g[0] >= gifts.size()) {
            out.writeBoolean(false);
            out.writeString(role == null ? "请先进入游戏" : "没有礼包可以领取！");
            replies.add(out.frame());
            return;
        }
        long wait = g[1] - System.currentTimeMillis();
        if (wait > 0) {
            out.writeBoolean(true);
            out.writeString("领取时间未到");
            out.writeLong(wait);
            replies.add(out.frame());
            return;
        }
        synchronized (this) {
            int[] gift = gifts.get((int) g[0]);
            long[] m = moneyOf(role);
            m[2] += gift[1];
            m[1] += gift[2];
            g[0]++;
            g[1] = g[0] < gifts.size() ? System.currentTimeMillis() + gifts.get((int) g[0])[0] * 1000L : 0;
        }
        replies.add(moneyUpdate(role, 1, 2));
        replies.add(giftUpdate(8852, role, ""));
    }

    /** The role's shake state; the day's counts start again each day. */
    private synchronized long[] shakeOf(GameServerStub.Role role) {
        long[] st = shake.computeIfAbsent(role.id, k -> new long[] {1, 0, today(), 0, 0, 0});
        if (st[2] != today()) {
            st[2] = today();
            st[3] = 0;
            st[4] = 0;
            st[5] = 0;
        }
        return st;
    }

    private int setting(String key) {
        return server.state.intSetting(key);
    }

    /*
     * 7710 shake money (ShakeMoneyScreen on show), empty. Reply: b 0, i idle animation, i shake
     *   action, b level, i silver bonus %, i exp, i exp to the next level, i gold shakes left,
     *   i coupon shakes left, i gold cost, i coupon cost, i least silver, i most silver.
     * A level needs level x shakeExp shakes; each level adds shakeBonus % to the silver won.
     */
    private byte[] shakeInfo(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7710);
        if (role == null) {
            out.writeByte(1);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        long[] st = shakeOf(role);
        out.writeByte(0);
        out.writeInt(setting("shakeAnim"));
        out.writeInt(1);
        out.writeByte((int) st[0]);
        out.writeInt((int) (st[0] - 1) * setting("shakeBonus"));
        out.writeInt((int) st[1]);
        out.writeInt((int) st[0] * setting("shakeExp"));
        out.writeInt(setting("shakeGoldTimes") - (int) st[4]);
        out.writeInt(setting("shakeCouponTimes") - (int) st[3]);
        out.writeInt(setting("shakeGoldCost"));
        out.writeInt(setting("shakeCouponCost"));
        out.writeInt(setting("shakeSilverMin"));
        out.writeInt(setting("shakeSilverMax"));
        return out.frame();
    }

    /* 7711 the day's account (ShakeMoneyScreen's first button), empty. Reply: s text. */
    private byte[] shakeSettle(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7711);
        long[] st = role == null ? new long[6] : shakeOf(role);
        out.writeString("今日礼券摇钱" + st[3] + "次，狂欢摇钱" + st[4] + "次，共获得银币" + st[5]);
        return out.frame();
    }

    /*
     * 7712 shake (ShakeMoneyScreen.sendAction): b 1 with 礼券, 2 with 金币. Reply 7712: b 0,
     *   i gold shakes left, i coupon shakes left, i exp, z levelUp, levelUp only: {b level,
     *   i exp to the next level, i silver bonus %, i idle animation, i shake action}, s message;
     *   after 8601 with the paid slot and the silver won (a random amount in the range, raised by
     *   the bonus). A refusal is b 1, s message: no shakes of that kind left, too little money.
     */
    private void shakeMoney(GameServerStub.Role role, int kind, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 7712);
        String error = null;
        long silver = 0;
        boolean levelUp = false;
        long[] st = role == null ? null : shakeOf(role);
        int slot = kind == 2 ? 3 : 2;
        synchronized (this) {
            if (role == null || (kind != 1 && kind != 2)) {
                error = "请先进入游戏";
            } else if (kind == 1 ? st[3] >= setting("shakeCouponTimes") : st[4] >= setting("shakeGoldTimes")) {
                error = "今日" + (kind == 1 ? "礼券" : "狂欢") + "摇钱次数已用完";
            } else if (!pay(role, new int[] {slot}, new long[] {setting(kind == 1 ? "shakeCouponCost" : "shakeGoldCost")}, 1)) {
                error = currencyName(slot) + "不足";
            } else {
                int min = setting("shakeSilverMin");
                silver = (min + random.nextInt(Math.max(1, setting("shakeSilverMax") - min + 1)))
                        * (100 + (st[0] - 1) * setting("shakeBonus")) / 100;
                moneyOf(role)[1] += silver;
                st[kind == 1 ? 3 : 4]++;
                st[5] += silver;
                st[1]++;
                if (st[1] >= st[0] * setting("shakeExp")) {
                    st[1] = 0;
                    st[0]++;
                    levelUp = true;
                }
            }
        }
        if (error != null) {
            out.writeByte(1);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        replies.add(moneyUpdate(role, 1, slot));
        out.writeByte(0);
        out.writeInt(setting("shakeGoldTimes") - (int) st[4]);
        out.writeInt(setting("shakeCouponTimes") - (int) st[3]);
        out.writeInt((int) st[1]);
        out.writeBoolean(levelUp);
        if (levelUp) {
            out.writeByte((int) st[0]);
            out.writeInt((int) st[0] * setting("shakeExp"));
            out.writeInt((int) (st[0] - 1) * setting("shakeBonus"));
            out.writeInt(setting("shakeAnim"));
            out.writeInt(1);
        }
        out.writeString("摇到银币" + silver + (levelUp ? "，摇钱树升到" + st[0] + "级" : ""));
        replies.add(out.frame());
    }

    private long rechargedOf(GameServerStub.Role role) {
        return seedRecharged.getOrDefault(role.name, 0L);
    }

    /** The highest VIP level whose least total the role's recharge total reaches, or 0. */
    int vipOf(GameServerStub.Role role) {
        int vip = 0;
        for (long[] level : vipLevels) {
            if (rechargedOf(role) >= level[1]) {
                vip = Math.max(vip, (int) level[0]);
            }
        }
        return vip;
    }

    private synchronized List<Integer> claimedOf(GameServerStub.Role role) {
        return vipClaimed.computeIfAbsent(role.id, k -> new ArrayList<>());
    }

    /*
     * 8401 VIP levels (VipRechargeScreen on show), empty. Reply: z true, b vipLevel, l total
     *   recharged, b levelCount, levelCount x {b level, l least, l most, s text, z true,
     *   i giftId, s giftName, s giftText, b status: 0 to claim, 1 claimed, -1 level not reached}.
     */
    private byte[] vipInfo(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8401);
        if (role == null) {
            out.writeBoolean(false);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        out.writeBoolean(true);
        out.writeByte(vipOf(role));
        out.writeLong(rechargedOf(role));
        out.writeByte(vipLevels.size());
        for (int i = 0; i < vipLevels.size(); i++) {
            long[] level = vipLevels.get(i);
            out.writeByte((int) level[0]);
            out.writeLong(level[1]);
            out.writeLong(level[2]);
            out.writeString("累计充值" + level[1] + "元成为VIP" + level[0]);
            out.writeBoolean(true);
            out.writeInt((int) level[3]);
            out.writeString(vipTexts.get(i)[0]);
            out.writeString(vipTexts.get(i)[1] + "：礼券+" + level[4]);
            out.writeByte(claimedOf(role).contains((int) level[3]) ? 1 : vipOf(role) >= level[0] ? 0 : -1);
        }
        return out.frame();
    }

    /*
     * 8402 claim a VIP level's gift (VipRechargeScreen, LoadingManager.requestClaimGift): i giftId.
     * Reply 8402 (VipRechargeScreen.onRechargeResult): z true, b 0 (no table updates), after 8601
     * with the gift's 礼券; a refusal is z false, s message (unknown gift, level not reached,
     * claimed before).
     */
    private void claimVipGift(GameServerStub.Role role, int giftId, List<byte[]> replies) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8402);
        long[] found = null;
        for (long[] level : vipLevels) {
            if (level[3] == giftId) {
                found = level;
            }
        }
        String error = role == null ? "请先进入游戏" : found == null ? "礼包不存在"
                : vipOf(role) < found[0] ? "VIP等级不足" : claimedOf(role).contains(giftId) ? "已经领取该礼包！" : null;
        if (error != null) {
            out.writeBoolean(false);
            out.writeString(error);
            replies.add(out.frame());
            return;
        }
        synchronized (this) {
            claimedOf(role).add(giftId);
            moneyOf(role)[2] += found[4];
        }
        replies.add(moneyUpdate(role, 2));
        out.writeBoolean(true);
        out.writeByte(0);
        replies.add(out.frame());
    }

    /*
     * 8406 the recharge screen (RechargeScreen on show), empty. Reply: z true, s notice, s the
     *   line under it, i 0 (no items: the stand-in's items are not this area's), else z false, s.
     */
    private byte[] rechargeInfo(GameServerStub.Role role) {
        GameServerStub.Out out = new GameServerStub.Out(GameServerStub.TYPE_GAME, 8406);
        if (role == null) {
            out.writeBoolean(false);
            out.writeString("请先进入游戏");
            return out.frame();
        }
        out.writeBoolean(true);
        out.writeString("累计充值" + rechargedOf(role) + "元，当前VIP" + vipOf(role));
        out.writeString("充值请点右上角按钮前往VIP充值");
        out.writeInt(0);
        return out.frame();
    }
}

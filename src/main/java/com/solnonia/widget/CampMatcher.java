package com.solnonia.widget;

import com.solnonia.Painter;
import com.solnonia.config.Entity;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.util.Geometry;
import com.cyvolia.kvm.engine.widget.RichTextView;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.platform.Platform;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TextMetrics;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

/**
 * Static helpers shared by the game's screens: title and outlined text drawing, "name: value"
 * labels, the close-corner hit test, frame-rate scaled steps, packing a panel to its children,
 * bit flags and the text formats for counts, amounts and elapsed time. Several spellings that
 * callers use for the same helper are kept as one-line delegates.
 */
public final class CampMatcher {

    /** Text size of screen titles. */
    public static final int TITLE_SIZE = 22;
    /** Orange of screen titles and headings. */
    public static final int TITLE_COLOR = 0xFFAA2F;
    /** Plain text drawn over the scenes. */
    public static final int TEXT_COLOR = 0xFFFFFF;
    /** Colour of the outline drawn around titles and labels. */
    public static final int OUTLINE_COLOR = 0;
    /** Colour of the value part of a "name: value" label, as in the stat lists. */
    public static final int VALUE_COLOR = 0x00BE08;
    /** Side of the close box at a panel's top-right corner when the caller names none. */
    public static final int CLOSE_SIZE = 50;

    /** Slot of the player's gold and of the coupons that may stand in for it. */
    private static final byte GOLD_SLOT = 2;
    private static final byte COUPON_SLOT = 3;

    /** Gold bought with one yuan, as the recharge screen's tip states ("￥1元=10金币"). */
    private static final int GOLD_PER_YUAN = 10;

    private static final String PLACEHOLDER = "#s";

    /** Draws the selection highlight; it keeps the glow's flicker state between frames. */
    private static final Painter HIGHLIGHT = new Painter();

    private static final char[] DIGITS = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
    private static final char[] UNITS = {'十', '百', '千'};
    private static final char[] CAPITAL_DIGITS = {'零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖'};
    private static final char[] CAPITAL_UNITS = {'拾', '佰', '仟'};

    private CampMatcher() {
    }

    // ── Text drawing ────────────────────────────────────────────

    /**
     * Draws text at the given size in the colour with a one-pixel outline on all four sides. The
     * renderer's palette is restored afterwards.
     */
    public static void drawOutlined(Renderer g, String text, int size, int x, int y, int anchor, int color) {
        if (text == null) {
            return;
        }
        TextMetrics saved = g.getPalette();
        g.setPalette(TextMetrics.forSize(size));
        g.setColor(OUTLINE_COLOR);
        g.drawText(text, x - 1, y, anchor);
        g.drawText(text, x, y - 1, anchor);
        g.drawText(text, x + 1, y, anchor);
        g.drawText(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawText(text, x, y, anchor);
        g.setPalette(saved);
    }

    /** A screen title: outlined, in the title size and colour. */
    public static void drawTitle(Renderer g, String text, int x, int y, int anchor) {
        drawOutlined(g, text, TITLE_SIZE, x, y, anchor, TITLE_COLOR);
    }

    /** The title of a screen drawn at its usual place, 20 in and 15 down from its corner. */
    public static void drawTitle(Renderer g, String text, Widget screen) {
        drawTitle(g, text, screen.getX() + 20, screen.getY() + 15, 0);
    }

    /** A heading in the title colour at a chosen size. */
    public static void drawSizedTitle(Renderer g, String text, int size, int x, int y, int anchor) {
        drawOutlined(g, text, size, x, y, anchor, TITLE_COLOR);
    }

    /** Outlined plain text at a chosen size. */
    public static void drawSizedText(Renderer g, String text, int size, int x, int y, int anchor) {
        drawOutlined(g, text, size, x, y, anchor, TEXT_COLOR);
    }

    public static void drawText(Renderer g, String text, int x, int y, int anchor) {
        drawTitle(g, text, x, y, anchor);
    }

    public static void drawText(Renderer g, String text, int size, int x, int y, int anchor) {
        drawSizedTitle(g, text, size, x, y, anchor);
    }

    public static void drawCentered(Renderer g, String text, int x, int y, int anchor) {
        drawTitle(g, text, x, y, anchor);
    }

    public static void decorate(Renderer g, String text, int x, int y, int anchor) {
        drawTitle(g, text, x, y, anchor);
    }

    public static void drawLabel(Renderer g, String text, int size, int x, int y, int anchor) {
        drawSizedText(g, text, size, x, y, anchor);
    }

    /**
     * Draws outlined text whose fill runs through the colours from top to bottom: the line
     * height is cut into as many bands as there are colours and each band is drawn clipped in
     * its colour. An empty colour list draws the outline only.
     */
    public static void drawGradientText(Renderer g, String text, int size, int[] colors, int x, int y, int anchor) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextMetrics saved = g.getPalette();
        TextMetrics metrics = TextMetrics.forSize(size);
        g.setPalette(metrics);
        g.setColor(OUTLINE_COLOR);
        g.drawText(text, x - 1, y, anchor);
        g.drawText(text, x, y - 1, anchor);
        g.drawText(text, x + 1, y, anchor);
        g.drawText(text, x, y + 1, anchor);
        int lineHeight = metrics.getLineHeight();
        int textWidth = metrics.measureString(text);
        int left = (anchor & 1) != 0 ? x - (textWidth >> 1) : (anchor & 8) != 0 ? x - textWidth : x;
        int top = (anchor & 2) != 0 ? y - (lineHeight >> 1) : (anchor & 32) != 0 ? y - lineHeight : y;
        int bands = colors == null ? 0 : colors.length;
        for (int i = 0; i < bands; i++) {
            int bandTop = top + lineHeight * i / bands;
            int bandBottom = top + lineHeight * (i + 1) / bands;
            // The first and last bands reach past the line so ascenders and descenders are filled.
            if (i == 0) {
                bandTop -= lineHeight;
            }
            if (i == bands - 1) {
                bandBottom += lineHeight;
            }
            g.clipRect(left - 1, bandTop, textWidth + 2, bandBottom - bandTop);
            g.setColor(colors[i]);
            g.drawText(text, x, y, anchor);
            g.clear();
        }
        g.setPalette(saved);
    }

    /** Draws the image stretched over the rectangle; a missing image draws nothing. */
    public static void drawImage(Renderer g, int imageId, int x, int y, int width, int height) {
        SpriteImage image = ImageCache.getSprite(imageId);
        if (image != null) {
            image.drawFrameBasic(g, x, y, width, height);
        }
    }

    /** The frame around a selected entry: the green border with a flickering glow. */
    public static void drawHighlight(Renderer g, int x, int y, int width, int height) {
        HIGHLIGHT.drawGlow(g, x, y, width, height);
    }

    // ── "name: value" labels ─────────────────────────────────────

    /**
     * Shows two runs of text in a label, each in its own colour. A rich text view gets colour
     * markup; a plain text label gets the two texts joined. Other widgets are left alone.
     */
    public static void composeText(Widget label, String first, int firstColor, String second, int secondColor) {
        if (label instanceof RichTextView) {
            StringBuilder sb = new StringBuilder(32);
            HtmlTags.appendColorFont(sb, first, firstColor);
            HtmlTags.appendColorFont(sb, second, secondColor);
            ((RichTextView) label).setText(sb.toString());
        } else if (label instanceof TextLabel) {
            ((TextLabel) label).setText(first + second);
        }
    }

    /**
     * Shows "name value" with the name in the label's own colour and the value highlighted, as the
     * stat lists do. A plain text label gets the two joined.
     */
    public static void setLabelValue(Widget label, String name, Object value) {
        String text = String.valueOf(value);
        if (label instanceof RichTextView) {
            StringBuilder sb = new StringBuilder(32);
            HtmlTags.appendFont(sb, name);
            HtmlTags.appendColorFont(sb, text, VALUE_COLOR);
            ((RichTextView) label).setText(sb.toString());
        } else if (label instanceof TextLabel) {
            ((TextLabel) label).setText(name + text);
        }
    }

    public static void decorate(Widget label, String name, Object value) {
        setLabelValue(label, name, value);
    }

    public static void decorate(Widget label, String first, int firstColor, String second, int secondColor) {
        composeText(label, first, firstColor, second, secondColor);
    }

    // ── Touch tests ─────────────────────────────────────────────

    /**
     * True for a release inside the size by size box at the panel's top-right corner, where the
     * close button is drawn. The event is in the panel's parent coordinates, as the panel's own
     * listeners receive it, and all edges are exclusive.
     */
    public static boolean isCloseHit(TouchEvent event, Widget panel, int size) {
        if (event.action != 1) {
            return false;
        }
        int right = panel.getX() + panel.getWidth();
        int top = panel.getY();
        int tx = (int) event.x;
        int ty = (int) event.y;
        return tx > right - size && tx < right && ty > top && ty < top + size;
    }

    public static boolean isCloseTouched(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean hitsClose(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean matches(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean isClicked(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean hitTest(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean isTouchWithin(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean isTouchOutside(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    public static boolean isOutside(TouchEvent event, Widget panel, int size) {
        return isCloseHit(event, panel, size);
    }

    /** True for a release anywhere inside the widget; the event is in its parent's coordinates. */
    public static boolean hitTest(TouchEvent event, Widget widget) {
        return event.action == 1 && widget.containsPoint((int) event.x, (int) event.y);
    }

    /**
     * Moves the touch to the centre of the rectangle, so a touch anywhere in a guide's region
     * reaches the control that the region marks.
     */
    public static void forwardTouch(TouchEvent event, int x, int y, int width, int height) {
        event.setPosition(x + width / 2, y + height / 2);
    }

    public static void clampEvent(TouchEvent event, int x, int y, int width, int height) {
        forwardTouch(event, x, y, width, height);
    }

    /** True when any part of the rectangle lies on the screen. */
    public static boolean isOnScreen(int x, int y, int width, int height) {
        return Geometry.intersects(x, y, width, height, 0, 0,
                EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
    }

    public static boolean isInView(int x, int y, int width, int height) {
        return isOnScreen(x, y, width, height);
    }

    // ── Frame-rate scaling, random values and tweening ───────────

    /**
     * Scales a per-frame step by the target frame rate over the measured one, so a movement keeps
     * its speed when frames drop: at a target of 30 and a measured 15 the step doubles. Before
     * the view runs, or with no measured rate, the step is returned unchanged.
     */
    public static int scaleByFrame(int step) {
        if (Platform.getGameView() == null) {
            return step;
        }
        int measured = Platform.getTicks();
        int target = Platform.getViewWidth();
        if (measured <= 0 || target <= 0) {
            return step;
        }
        return step * target / measured;
    }

    public static int scale(int step) {
        return scaleByFrame(step);
    }

    public static int scaled(int step) {
        return scaleByFrame(step);
    }

    public static int tick(int step) {
        return scaleByFrame(step);
    }

    /** A value from 0 to bound - 1; a bound of 0 or less gives 0. */
    public static int randomInt(int bound) {
        return Geometry.nextInt(bound);
    }

    public static int random(int bound) {
        return randomInt(bound);
    }

    /** Moves current toward target by at most step without passing it. */
    public static int approach(int current, int target, int step) {
        return Geometry.approach(current, target, step);
    }

    // ── Layout ──────────────────────────────────────────────────

    /**
     * Sizes the widget to hold all its children, hidden ones included: the width reaches the
     * right edge of the rightmost child and the height the bottom edge of the lowest. A widget
     * with no children becomes 0 by 0.
     */
    public static void pack(Widget widget) {
        int right = 0;
        int bottom = 0;
        for (int i = 0; i < widget.getChildCount(); i++) {
            Widget child = widget.getChild(i);
            right = Math.max(right, child.getX() + child.getWidth());
            bottom = Math.max(bottom, child.getY() + child.getHeight());
        }
        widget.setSize(right, bottom);
    }

    public static void packSize(Widget widget) {
        pack(widget);
    }

    public static void arrange(Widget widget) {
        pack(widget);
    }

    public static void fitToChildren(Widget widget) {
        pack(widget);
    }

    public static void relayout(Widget widget) {
        pack(widget);
    }

    public static void applyTheme(Widget widget) {
        pack(widget);
    }

    public static void decorate(Widget widget) {
        pack(widget);
    }

    public static void decorateScreen(Widget widget) {
        pack(widget);
    }

    public static void showScreen(Widget widget) {
        pack(widget);
    }

    // ── Flags and codes ─────────────────────────────────────────

    /** True when value and mask share at least one set bit. */
    public static boolean hasFlag(int value, int mask) {
        return (value & mask) != 0;
    }

    public static boolean matches(int value, int mask) {
        return hasFlag(value, mask);
    }

    /** True when the code is in the list; a null list holds nothing. */
    public static boolean containsCode(byte[] codes, byte code) {
        if (codes == null) {
            return false;
        }
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return true;
            }
        }
        return false;
    }

    /** True when any of the wanted codes is in the list. */
    public static boolean containsAny(byte[] codes, byte[] wanted) {
        if (wanted == null) {
            return false;
        }
        for (int i = 0; i < wanted.length; i++) {
            if (containsCode(codes, wanted[i])) {
                return true;
            }
        }
        return false;
    }

    /** True when the current player's gold and coupons together cover the cost. */
    public static boolean canAfford(long cost) {
        Entity player = Entity.current();
        if (player == null) {
            return false;
        }
        return player.getValue(GOLD_SLOT) + player.getValue(COUPON_SLOT) >= cost;
    }

    // ── Formatting ──────────────────────────────────────────────

    /**
     * Replaces each "#s" in the pattern, left to right, with the next argument. Placeholders past
     * the last argument stay as they are, and extra arguments are ignored.
     */
    public static String format(String pattern, Object[] args) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 16);
        int from = 0;
        int arg = 0;
        int at;
        while (args != null && arg < args.length && (at = pattern.indexOf(PLACEHOLDER, from)) >= 0) {
            sb.append(pattern, from, at).append(args[arg++]);
            from = at + PLACEHOLDER.length();
        }
        sb.append(pattern, from, pattern.length());
        return sb.toString();
    }

    /** A count as the number panels show it: plain below 10000, then in 万 and 亿. */
    public static String formatNumber(long value) {
        return TextUtil.formatNumber(value);
    }

    /** A number in Chinese numerals, as in "三环": 3 is 三, 12 is 十二, 105 is 一百零五. */
    public static String numberText(long value) {
        return chinese(value, DIGITS, UNITS, true);
    }

    /**
     * A sum in the capital numerals of written amounts, followed by the caller's "元整": 1 is
     * 壹, 2000000 is 贰佰万.
     */
    public static String formatAmount(long value) {
        return chinese(value, CAPITAL_DIGITS, CAPITAL_UNITS, false);
    }

    /** The whole yuan needed to buy at least that much gold, rounded up. */
    public static long toAmount(long gold) {
        return (gold + GOLD_PER_YUAN - 1) / GOLD_PER_YUAN;
    }

    /**
     * The time from then to now, both in milliseconds, in its largest whole unit: days, hours,
     * or minutes; under a minute, and a time in the future, read as 1 minute.
     */
    public static String formatDuration(long now, long then) {
        long minutes = (now - then) / 60000L;
        if (minutes >= 1440L) {
            return minutes / 1440L + "天";
        }
        if (minutes >= 60L) {
            return minutes / 60L + "小时";
        }
        return Math.max(1L, minutes) + "分钟";
    }

    public static String formatElapsed(long now, long then) {
        return formatDuration(now, then);
    }

    /**
     * Writes value in Chinese numerals by groups of four digits under 万 and 亿. A zero inside a
     * group, or a group below 1000 after a higher one, is read as one 零. With shortTen a leading
     * 一十 is written 十, as in speech. Negative values get a leading 负.
     */
    private static String chinese(long value, char[] digits, char[] units, boolean shortTen) {
        if (value == 0L) {
            return String.valueOf(digits[0]);
        }
        StringBuilder sb = new StringBuilder(24);
        if (value < 0L) {
            sb.append('负');
            value = -value;
        }
        long[] groups = {value / 100000000L, value / 10000L % 10000L, value % 10000L};
        char[] groupUnits = {'亿', '万', 0};
        boolean started = false;
        boolean pendingZero = false;
        for (int g = 0; g < groups.length; g++) {
            int group = (int) groups[g];
            if (g == 0 && groups[0] >= 10000L) {
                // More than 9999 亿 is written as its own number of 亿.
                sb.append(chinese(groups[0], digits, units, shortTen)).append('亿');
                started = true;
                continue;
            }
            if (group == 0) {
                pendingZero = started;
                continue;
            }
            if (started && (pendingZero || group < 1000)) {
                sb.append(digits[0]);
            }
            appendGroup(sb, group, digits, units, shortTen && !started);
            if (groupUnits[g] != 0) {
                sb.append(groupUnits[g]);
            }
            started = true;
            pendingZero = false;
        }
        return sb.toString();
    }

    /** Writes 1 to 9999 with 千, 百 and 十 and one 零 for each run of inner zeros. */
    private static void appendGroup(StringBuilder sb, int group, char[] digits, char[] units, boolean shortTen) {
        int[] place = {group / 1000, group / 100 % 10, group / 10 % 10, group % 10};
        boolean written = false;
        boolean zero = false;
        for (int i = 0; i < 4; i++) {
            int d = place[i];
            if (d == 0) {
                zero = written;
                continue;
            }
            if (zero) {
                sb.append(digits[0]);
                zero = false;
            }
            // 十 alone for 10 to 19 when nothing comes before it.
            if (!(shortTen && !written && i == 2 && d == 1)) {
                sb.append(digits[d]);
            }
            if (i < 3) {
                sb.append(units[2 - i]);
            }
            written = true;
        }
    }
}

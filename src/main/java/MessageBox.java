/*
 * Keeps a queue of up to five status messages and up to three timed choice texts, and draws the
 * top panel, the status line, a target's segmented bar, hint arrows and the bottom HUD. Text comes
 * in through showMessage/pushMessage or through the beginMessage/commitMessage pair. It is wrapped
 * into preallocated StringBuffer slots and aged out by time during drawing. render is the
 * per-frame entry point: it draws the panel and borders and the hint, then the status line and HUD
 * as its parts bit mask selects, and stores its own duration in frameTime. init must run before
 * any message or choice is added, because it creates the slot buffers and doubles every layout
 * rectangle. All state is static, and much of it is public fields read and written by other
 * classes.
 */
import javax.microedition.lcdui.Image;

public final class MessageBox
{
    public static int speedFactor = 1;
    public static Image statusIcons;
    public static Image hintIcon;
    public static Image iconSheet;
    public static Image barLeft;
    public static Image barCenter;
    public static Image barRight;
    public static Image barTile;
    public static Image arrowImage;
    public static Image arrowTile;
    public static Image valueIcon;
    public static Image spareIcon;
    public static Image panelImage;
    /**
     * Width that the left, center and right bar pieces are compared against in drawHud to choose
     * between full, trimmed or center-only drawing, and to place the side tiles.
     */
    public static int barImageWidth;
    /**
     * Each bounds array is {x, y, width, height}, with x taken from GameDisplay.centerX and y from
     * the bottom edge passed to the drawing code; init fills them in half-size units and then
     * doubles them.
     */
    private static int[] timerBounds;
    private static int[] sliderBounds;
    private static int[] speedBounds;
    private static int[] levelBounds;
    private static int[] scoreBounds;
    private static int[] lifeBounds;
    private static int[] iconBounds;
    /**
     * Only y, width and height are set in init; drawChoices recomputes x on every draw from the
     * view width and the longest choice line.
     */
    private static int[] popupBounds;
    private static int[] altPopupBounds;
    /**
     * Message queue: slot 0 is the head being shown, and messageFlags runs in parallel. Flag 0x1
     * empties the queue when the message is added, and 0x2 draws it boxed and caps its duration.
     */
    private static StringBuffer[] messageTexts;
    public static int[] messageFlags;
    /**
     * Number of used message slots, kept between 0 and 5 by dropping the oldest when full.
     */
    public static int messageCount;
    /**
     * App.currentTime at which the current head became head; displayDuration is measured from
     * here.
     */
    public static int lastShownTime;
    private static int displayDuration;
    /**
     * Choice slots: choiceLineCounts is recomputed on every drawChoices call, and choiceTimes
     * holds each choice's creation time for the 3000 ms timeout.
     */
    private static StringBuffer[] choiceTexts;
    private static int[] choiceLineCounts;
    private static int[] choiceTimes;
    public static int choiceCount;
    /**
     * Longest line, in characters, among the current choices; it sets the width of the choice box
     * at 14 px per character.
     */
    private static int maxChoiceWidth;
    public static StringBuffer tempText;
    public static StringBuffer pendingText;
    /**
     * Shared work buffer used by commitMessage and drawStatusMessage, so its contents never
     * outlive a single call.
     */
    private static StringBuffer scratchText;
    /**
     * Fallback status texts shown when the message queue is empty; nextText is checked before
     * queuedText.
     */
    public static StringBuffer queuedText;
    public static StringBuffer nextText;
    private static StringBuffer valueText;
    private static StringBuffer labelText;
    private static StringBuffer stateText;
    /**
     * Hint is drawn while App.currentTime is below this; drawHint resets it to 0 once it has
     * passed.
     */
    public static int hintUntil;
    public static int hintPosition;
    public static int hintType;
    /**
     * Unit whose segmented bar updateFocusBar last drew; a change of unit resets the bar animation
     * and requests a repaint.
     */
    public static Unit focusedUnit;
    /**
     * Slide state for the target bar: displayedBar is the start value, lastBarValue the target,
     * and barChangeTime the start of the 250 ms slide.
     */
    private static int displayedBar;
    private static int lastBarValue;
    /**
     * Slide state for the player's HUD slider: barValue is the settled start value, lastSeenValue
     * the newest value, and barChangeStart the start of the slide.
     */
    public static int barValue;
    public static int lastSeenValue;
    private static int barChangeTime;
    public static int barChangeStart;
    /**
     * Holds the timer reading at the start of render and, at the end, the time the whole render
     * took.
     */
    public static int frameTime;
    /**
     * With a nonzero player mode, selects altPopupBounds and the red box for choices instead of
     * iconBounds.
     */
    public static boolean choiceHighlighted;
    
    public static final boolean init() {
        // Slot buffers are created once here and then reused; every later write clears and refills
        // them instead of replacing them.
        for (int i = 0; i < MessageBox.messageTexts.length; ++i) {
            MessageBox.messageTexts[i] = new StringBuffer(64);
        }
        for (int j = 0; j < MessageBox.choiceTexts.length; ++j) {
            MessageBox.choiceTexts[j] = new StringBuffer(16);
        }
        MessageBox.messageCount = 0;
        MessageBox.choiceCount = 0;
        // Values are in half units and doubled below; for example sliderBounds becomes {76, -46,
        // 46, 40}.
        MessageBox.sliderBounds[0] = 38;
        MessageBox.sliderBounds[1] = -23;
        MessageBox.sliderBounds[2] = 23;
        MessageBox.sliderBounds[3] = 20;
        MessageBox.timerBounds[0] = 39;
        MessageBox.timerBounds[1] = -21;
        MessageBox.timerBounds[2] = 20;
        MessageBox.timerBounds[3] = 16;
        MessageBox.speedBounds[0] = 11;
        MessageBox.speedBounds[1] = -13;
        MessageBox.speedBounds[2] = 22;
        MessageBox.speedBounds[3] = 13;
        MessageBox.levelBounds[0] = -3;
        MessageBox.levelBounds[1] = -14;
        MessageBox.levelBounds[2] = 22;
        MessageBox.levelBounds[3] = 13;
        MessageBox.scoreBounds[0] = -22;
        MessageBox.scoreBounds[1] = -13;
        MessageBox.scoreBounds[2] = 22;
        MessageBox.scoreBounds[3] = 13;
        MessageBox.lifeBounds[0] = -36;
        MessageBox.lifeBounds[1] = -14;
        MessageBox.lifeBounds[2] = 22;
        MessageBox.lifeBounds[3] = 13;
        MessageBox.iconBounds[0] = -57;
        MessageBox.iconBounds[1] = -22;
        MessageBox.iconBounds[2] = 19;
        MessageBox.iconBounds[3] = 19;
        // popupBounds[0] is not set here because drawChoices overwrites it before each use.
        MessageBox.popupBounds[1] = -71;
        MessageBox.popupBounds[2] = 0;
        MessageBox.popupBounds[3] = 0;
        MessageBox.altPopupBounds[0] = 0;
        MessageBox.altPopupBounds[1] = -50;
        MessageBox.altPopupBounds[2] = 0;
        MessageBox.altPopupBounds[3] = 0;
        // The values are reassigned above before doubling, so each init call ends with the same
        // doubled numbers.
        scaleBounds(MessageBox.sliderBounds);
        scaleBounds(MessageBox.timerBounds);
        scaleBounds(MessageBox.speedBounds);
        scaleBounds(MessageBox.levelBounds);
        scaleBounds(MessageBox.scoreBounds);
        scaleBounds(MessageBox.lifeBounds);
        scaleBounds(MessageBox.iconBounds);
        scaleBounds(MessageBox.popupBounds);
        scaleBounds(MessageBox.altPopupBounds);
        return true;
    }
    
    /**
     * Doubles the first four entries in place; the array must have at least four.
     */
    private static final void scaleBounds(final int[] bounds) {
        for (byte i = 0; i < 4; ++i) {
            bounds[i] *= 2;
        }
    }
    
    /**
     * Removes the head by copying each later slot's text and flags one position down, because the
     * buffers stay owned by their slots and are never swapped. A head with flag 0x2 also triggers
     * a repaint request.
     */
    private static final void dropFirstMessage() {
        if ((MessageBox.messageFlags[0] & 0x2) != 0x0) {
            GameDisplay.requestRepaint();
        }
        for (int i = 0; i < MessageBox.messageCount - 1; ++i) {
            MessageBox.messageTexts[i].setLength(0);
            MessageBox.messageTexts[i].append((Object)MessageBox.messageTexts[i + 1]);
            MessageBox.messageFlags[i] = MessageBox.messageFlags[i + 1];
        }
        // After the shift the last used slot is a duplicate, so it is cleared; the new head, if
        // any, gets a fresh timer.
        --MessageBox.messageCount;
        MessageBox.messageTexts[MessageBox.messageCount].setLength(0);
        MessageBox.messageFlags[MessageBox.messageCount] = 0;
        if (MessageBox.messageCount > 0) {
            updateDisplayTime();
        }
    }
    
    /**
     * Restarts the head's timer and sets how long it stays. Text that fits within
     * GameDisplay.visibleChars gets 1200 ms; longer text gets 100 ms per character, so 30
     * characters give 3000 ms, or 1500 ms when the head is boxed.
     */
    private static final void updateDisplayTime() {
        MessageBox.lastShownTime = App.currentTime;
        final int length = MessageBox.messageTexts[0].length();
        if (length <= GameDisplay.visibleChars) {
            MessageBox.displayDuration = 1200;
            return;
        }
        MessageBox.displayDuration = length * 100;
        if ((MessageBox.messageFlags[0] & 0x2) != 0x0 && MessageBox.displayDuration > 1500) {
            MessageBox.displayDuration = 1500;
        }
    }
    
    public static final void showMessage(final short textId) {
        showMessage((short)0, textId, 0);
    }
    
    public static final void showMessage(final short group, final short textId) {
        showMessage(group, textId, 0);
    }
    
    public static final void showMessage(final short textId, final int flags) {
        showMessage((short)0, textId, flags);
    }
    
    /**
     * Loads the text into the shared GameDisplay.textBuffer, and pushMessage copies it into a slot
     * through TextUtil.wrap, so the shared buffer is free again once this returns.
     */
    public static final void showMessage(final short group, final short textId, final int flags) {
        GameDisplay.textBuffer.setLength(0);
        GameDisplay.loadText(group, textId, GameDisplay.textBuffer);
        pushMessage(GameDisplay.textBuffer, flags);
    }
    
    public static final void showMessage(final StringBuffer sb) {
        pushMessage(sb, 0);
    }
    
    public static final void pushMessage(final StringBuffer sb, final int flags) {
        if (sb == null) {
            return;
        }
        // Flag 0x1 discards everything queued, so this message becomes the head at once.
        if ((flags & 0x1) != 0x0) {
            MessageBox.messageCount = 0;
        }
        if (MessageBox.messageCount > 0 && sb.equals(MessageBox.messageTexts[MessageBox.messageCount - 1])) {
            return;
        }
        // With all five slots used, the oldest message is dropped to make room, which also
        // restarts the timer of the next head.
        if (MessageBox.messageCount == 5) {
            dropFirstMessage();
        }
        MessageBox.messageTexts[MessageBox.messageCount].setLength(0);
        TextUtil.wrap(sb, 9999, MessageBox.messageTexts[MessageBox.messageCount]);
        MessageBox.messageFlags[MessageBox.messageCount] = flags;
        ++MessageBox.messageCount;
        // Only a message that lands in an empty queue starts the timer here; later ones are timed
        // when dropFirstMessage promotes them. Flag 0x1 doubles the time, for example 1200 ms
        // becomes 2400 ms.
        if (MessageBox.messageCount == 1) {
            updateDisplayTime();
            if ((flags & 0x1) != 0x0) {
                MessageBox.displayDuration *= 2;
            }
        }
    }
    
    /**
     * Same as beginMessage with no flags; the caller fills the returned buffer and must then call
     * commitMessage.
     */
    public static final StringBuffer getNextMessageBuffer() {
        return beginMessage(0);
    }
    
    /**
     * Hands out the next free slot without counting it. The caller fills it, and
     * commitMessage then wraps and commits it with the flags set here.
     */
    public static final StringBuffer beginMessage(final int flags) {
        if ((flags & 0x1) != 0x0) {
            MessageBox.messageCount = 0;
        }
        // Dropping the oldest when full keeps the returned slot index below five, which
        // commitMessage relies on.
        if (MessageBox.messageCount == 5) {
            dropFirstMessage();
        }
        MessageBox.messageTexts[MessageBox.messageCount].setLength(0);
        MessageBox.messageFlags[MessageBox.messageCount] = flags;
        return MessageBox.messageTexts[MessageBox.messageCount];
    }
    
    /**
     * Must follow beginMessage, which cleared the slot at messageCount and set its flags. The slot
     * text is first copied into scratchText, so that wrap can write its output back into the
     * emptied slot. Only a message that lands in an empty queue starts the display timer.
     */
    public static final void commitMessage() {
        MessageBox.scratchText.setLength(0);
        MessageBox.scratchText.append((Object)MessageBox.messageTexts[MessageBox.messageCount]);
        MessageBox.messageTexts[MessageBox.messageCount].setLength(0);
        TextUtil.wrap(MessageBox.scratchText, 9999, MessageBox.messageTexts[MessageBox.messageCount]);
        ++MessageBox.messageCount;
        if (MessageBox.messageCount == 1) {
            updateDisplayTime();
        }
    }
    
    /**
     * Draws the panel image as a 40 px strip across the top. When the canvas is wider than the
     * map, it also draws strips left and right of the view down to 36 px above the screen bottom,
     * and then hatching if the view is offset vertically.
     */
    private static final void drawPanel() {
        drawImageFromBottom(MessageBox.panelImage, -GameDisplay.viewRect[0], 0, GameDisplay.screenRect[2], 40);
        if (GameDisplay.canvasRect[2] != GameDisplay.mapRect[2]) {
            drawImageFromBottom(MessageBox.panelImage, -GameDisplay.viewRect[0], 40, GameDisplay.viewRect[0], GameDisplay.screenRect[3] - 36 - 40);
            drawImageFromBottom(MessageBox.panelImage, GameDisplay.viewRect[2], 40, GameDisplay.viewRect[0], GameDisplay.screenRect[3] - 36 - 40);
        }
        if (GameDisplay.viewRect[1] > 0) {
            // Diagonal hatching in the border areas above and below the view
            GameDisplay.setColor(0xFF191406);
            // offset is half the height left over between the view and the canvas, minus the 28 px
            // soft-key bar when present; it is both the band height and the horizontal run of each
            // diagonal.
            final int offset = (GameDisplay.canvasRect[3] - (GameDisplay.softKeyBar ? 28 : 0) - GameDisplay.viewRect[3]) / 2;
            // i and j start offset apart, so each pair of lines below forms an X across the band;
            // every line is drawn twice, 1 px left and 1 px right, and the pattern repeats every
            // 20 px in the top and bottom bands.
            int i = -GameDisplay.viewRect[0];
            int j = -GameDisplay.viewRect[0] - offset;
            int x = -GameDisplay.viewRect[0];
            while (x < GameDisplay.canvasRect[2]) {
                GameDisplay.drawLine(i - 1, -GameDisplay.viewRect[1] + offset, j - 1, -GameDisplay.viewRect[1]);
                GameDisplay.drawLine(j - 1, -GameDisplay.viewRect[1] + offset, i - 1, -GameDisplay.viewRect[1]);
                GameDisplay.drawLine(i + 1, -GameDisplay.viewRect[1] + offset, j + 1, -GameDisplay.viewRect[1]);
                GameDisplay.drawLine(j + 1, -GameDisplay.viewRect[1] + offset, i + 1, -GameDisplay.viewRect[1]);
                GameDisplay.drawLine(i - 1, GameDisplay.viewRect[3] + offset - 1, j - 1, GameDisplay.viewRect[3] - 1);
                GameDisplay.drawLine(j - 1, GameDisplay.viewRect[3] + offset - 1, i - 1, GameDisplay.viewRect[3] - 1);
                GameDisplay.drawLine(i + 1, GameDisplay.viewRect[3] + offset - 1, j + 1, GameDisplay.viewRect[3] - 1);
                GameDisplay.drawLine(j + 1, GameDisplay.viewRect[3] + offset - 1, i + 1, GameDisplay.viewRect[3] - 1);
                x += 20;
                i += 20;
                j += 20;
            }
        }
    }
    
    /**
     * Shows the bottom part of the image when the requested height is shorter; for an image 60 px
     * tall and a height of 40, srcY is 20.
     */
    public static final void drawImageFromBottom(final Image image, final int x, final int y, final int width, final int height) {
        int srcY = 0;
        if (height < image.getHeight()) {
            srcY = image.getHeight() - height;
        }
        GameDisplay.drawRegion(image, 0, srcY, width, height, x, y, 5);
    }
    
    /**
     * True only for a boxed head whose display time has run out. drawStatusMessage waits a further
     * 150 ms before dropping it, so this can report true while the head is still queued.
     */
    public static final boolean isMessageExpired() {
        if (MessageBox.messageCount > 0 && App.currentTime - MessageBox.lastShownTime > MessageBox.displayDuration && (MessageBox.messageFlags[0] & 0x2) != 0x0) {
            return true;
        }
        return false;
    }
    
    /**
     * Per frame it updates the target bar (except in state 12), drops the head 150 ms after it
     * expires, and draws an extra boxed text for some targets. It then picks one text in priority
     * order: the queue head, nextText, queuedText, or a description of the target unit. That text
     * is drawn boxed or as a single scrolling line with an optional icon.
     */
    private static final void drawStatusMessage() {
        StringBuffer sb = null;
        int textX = 2;
        final Unit unit = GameState.target;
        if (GameDisplay.state != 12) {
            updateFocusBar();
        }
        // Between displayDuration and displayDuration + 150 ms the head is still queued but marked
        // hidden below, so nothing is drawn in that window, not even a fallback text.
        if (MessageBox.messageCount > 0 && App.currentTime - MessageBox.lastShownTime > MessageBox.displayDuration + 150) {
            dropFirstMessage();
        }
        int iconIndex = -1;
        boolean hidden = false;
        boolean boxed = false;
        // Targets of category 2 with any of bits 0xE000 in info.flags get text 78 drawn boxed, in
        // addition to the status line chosen below.
        if (GameDisplay.state != 2 && unit != null && unit.type.category == 2 && !GameState.busy && (unit.info.flags & 0xE000) != 0x0) {
            MessageBox.scratchText.setLength(0);
            GameDisplay.loadText(0, 78, MessageBox.scratchText);
            drawMultilineMessage(MessageBox.scratchText);
        }
        int scroll = 0;
        if (MessageBox.messageCount > 0) {
            sb = MessageBox.messageTexts[0];
            boxed = ((MessageBox.messageFlags[0] & 0x2) != 0x0);
            if (App.currentTime - MessageBox.lastShownTime > MessageBox.displayDuration) {
                hidden = true;
            }
            else {
                // Long messages start scrolling after 750 ms, one character per 100 ms
                final int overflow = sb.length() - GameDisplay.visibleChars;
                if (overflow > 0) {
                    final int elapsed = App.currentTime - MessageBox.lastShownTime;
                    if (elapsed > 750) {
                        // For example, at 1250 ms elapsed the line is scrolled 5 characters, and
                        // it stops once the last character is visible.
                        scroll = (elapsed - 750) / 100;
                        if (scroll > overflow) {
                            scroll = overflow;
                        }
                    }
                }
            }
        }
        else if (MessageBox.nextText.length() > 0) {
            sb = MessageBox.nextText;
        }
        else if (MessageBox.queuedText.length() > 0) {
            sb = MessageBox.queuedText;
        }
        else if (GameDisplay.state != 2 && unit != null && unit.type.category != 0 && (unit.type.category != 12 || (unit.statusFlags & 0x40000) != 0x0)) {
            sb = MessageBox.scratchText;
            sb.setLength(0);
            GameDisplay.appendName(unit.nameId, sb);
            TextUtil.normalize(sb);
            // iconIndex selects a 22 px row of statusIcons; categories 3, 5 and 14 get their icon
            // only when the cursor is within Config.ranges[0] of the unit.
            if (unit.type.category == 3) {
                if (unit.distanceTo(GameDisplay.cursorX, GameDisplay.cursorY) <= Config.ranges[0]) {
                    iconIndex = 1;
                }
            }
            else if (unit.type.category == 2) {
                if (unit.type.subtype == 2 && (unit.statusFlags & 0x200000) == 0x0) {
                    sb.setLength(0);
                    GameDisplay.loadText(0, 161, sb);
                    TextUtil.normalize(sb);
                }
                else {
                    sb.setLength(0);
                    // With info flag 0x100 the unit's name is passed as an argument to text 38
                    // instead of being shown directly, and no icon is set.
                    if ((unit.info.flags & 0x100) != 0x0) {
                        GameDisplay.textBuffer.setLength(0);
                        GameDisplay.appendName(unit.nameId, GameDisplay.textBuffer);
                        GameDisplay.clearArgs();
                        GameDisplay.addArg(GameDisplay.textBuffer);
                        GameDisplay.loadText(0, 38, sb);
                    }
                    else {
                        // The unit's own name is used when status bit 0x80000 is set or its name
                        // differs from the type's base name; otherwise the type's alternative name
                        // is used, with a randomInt(5) result placed from bit 10 up.
                        if ((unit.statusFlags & 0x80000) != 0x0 || (unit.nameId & 0x3FF) != unit.type.baseNameId) {
                            GameDisplay.appendName(unit.nameId, sb);
                        }
                        else {
                            GameDisplay.appendName(unit.type.altNameId | GameDisplay.randomInt(5) << 10, sb);
                        }
                        iconIndex = 0;
                    }
                    TextUtil.normalize(sb);
                }
            }
            else if (unit.type.category == 5 || unit.type.category == 14) {
                if (unit.distanceTo(GameDisplay.cursorX, GameDisplay.cursorY) <= Config.ranges[0]) {
                    iconIndex = 2;
                }
                if (unit.type.category == 5 && unit.type.variant == 1) {
                    boxed = true;
                }
            }
            else if (unit.type.category == 12) {
                boxed = true;
            }
            else if (unit.type.category == 7 && unit.type.subtype == 2) {
                boxed = true;
            }
            else if (unit.type.category == 7) {
                // The low 16 bits of statusFlags are a 1-based index into ItemTable.entries; from
                // that entry, bits 8 to 11 give the group and the low 8 bits the kind.
                final int entry = (unit.statusFlags & 0xFFFF) - 1;
                final int group = (ItemTable.entries[entry] & 0xF00) >> 8;
                final int kind = ItemTable.entries[entry] & 0xFF;
                final byte subtype = unit.type.subtype;
                if (subtype == 1) {
                    if (group == 0) {
                        iconIndex = 2;
                        if (kind != 144 && kind != 142 && (unit.statusFlags & 0x40000) == 0x0) {
                            sb.setLength(0);
                            GameDisplay.loadText(0, 161, sb);
                            TextUtil.normalize(sb);
                        }
                    }
                    else if (group == 1) {
                        if (kind == 143) {
                            System.out.println("L1");
                            sb.setLength(0);
                            GameDisplay.loadText(0, 162, sb);
                            TextUtil.normalize(sb);
                        }
                        else {
                            System.out.println("L2");
                            sb.setLength(0);
                            GameDisplay.loadText(0, 161, sb);
                            TextUtil.normalize(sb);
                        }
                    }
                    else {
                        System.out.println("L3");
                        sb.setLength(0);
                        GameDisplay.loadText(0, 162, sb);
                        TextUtil.normalize(sb);
                    }
                }
                else if (subtype == 3 || subtype == 6 || subtype == 5) {
                    iconIndex = 2;
                }
                else if (kind == 119 || kind == 180) {
                    iconIndex = 2;
                }
            }
            else if (unit.type.category == 10) {
                iconIndex = 0;
            }
        }
        else {
            hidden = true;
        }
        if (!hidden) {
            // Boxed text replaces the single-line status entirely, and the early return also skips
            // the icon.
            if (boxed && sb.length() > 0) {
                drawMultilineMessage(sb);
                return;
            }
            // An icon pushes the text 25 px to the right, past the 22 px icon plus a gap.
            if (iconIndex != -1) {
                GameDisplay.drawRegion(MessageBox.statusIcons, 0, iconIndex * 22, 22, 22, 2 - GameDisplay.viewRect[0], 7, 5);
                textX += 25;
            }
            int length = sb.length();
            // Characters are counted at 14 px each and cut to fit the screen; for a 240 px screen
            // and an icon, (240 - 27) / 14 gives 15 characters.
            if (textX + 14 * length > GameDisplay.screenRect[2]) {
                length = (GameDisplay.screenRect[2] - textX) / 14;
            }
            TextRenderer.drawScrolling(sb, textX - GameDisplay.viewRect[0], 9, 0, scroll, length);
        }
    }
    
    /**
     * Wraps the text into the shared GameDisplay.textBuffer, overwriting it, and draws a black box
     * with a grey border at y 56, 24 px per line, with each line centered on the screen middle.
     */
    private static final void drawMultilineMessage(final StringBuffer sb) {
        GameDisplay.textBuffer.setLength(0);
        TextUtil.wrap(sb, GameDisplay.wrapWidth, GameDisplay.textBuffer);
        // Width comes from the whole wrapped length, line separators included, at 14 px per
        // character plus margins, capped at the screen width; 10 characters give 18 + 126 + 8 =
        // 152 px.
        int width = 18 + (GameDisplay.textBuffer.length() - 1) * 14 + 8;
        if (width > GameDisplay.screenRect[2]) {
            width = GameDisplay.screenRect[2];
        }
        final int centerX = -GameDisplay.viewRect[0] + GameDisplay.screenRect[2] / 2;
        final int left = centerX - width / 2;
        final int lines = TextUtil.countLines(GameDisplay.textBuffer);
        GameDisplay.setColor(0xFF000000);
        GameDisplay.fillRect(left, 56, width - 1, 24 * lines + 3);
        GameDisplay.setColor(0xFFAAAAAA);
        GameDisplay.drawRect(left, 56, width - 1, 24 * lines + 3);
        int y = 59;
        final String string = GameDisplay.textBuffer.toString();
        int start = 0;
        int index;
        // Lines are separated by '|'
        while ((index = string.indexOf('|', start)) >= 0) {
            GameDisplay.drawSubstring(string.substring(start, index), centerX, y, 17, 0, index - start);
            start = index + 1;
            y += 24;
        }
        GameDisplay.drawSubstring(string.substring(start), centerX, y, 17, 0, string.length() - start);
    }
    
    /**
     * pendingText is drawn at the top center. tempText is drawn near the bottom of the view and
     * split on '\n', with 24 px between lines; three lines start 72 px above the view bottom, and
     * any other count starts 49 px above.
     */
    public static final void drawPendingTexts() {
        if (MessageBox.pendingText.length() > 0) {
            GameDisplay.drawText(MessageBox.pendingText, GameDisplay.centerX, 1, 16);
        }
        if (MessageBox.tempText.length() > 0) {
            final int lines = TextUtil.countLines(MessageBox.tempText);
            int y;
            if (lines == 3) {
                y = GameDisplay.viewRect[3] - 72;
            }
            else {
                y = GameDisplay.viewRect[3] - 48 - 1;
            }
            if (lines == 1) {
                GameDisplay.drawText(MessageBox.tempText, GameDisplay.centerX, y, 16);
            }
            else {
                final String text = MessageBox.tempText.toString();
                final int newline = text.indexOf('\n');
                // If countLines reports several lines but no '\n' is found, the whole buffer goes
                // to drawText in one call.
                if (newline != -1) {
                    GameDisplay.drawString(text.substring(0, newline), GameDisplay.centerX, y, 16);
                    y += 24;
                    final String rest = text.substring(newline + 1);
                    if (lines == 2) {
                        GameDisplay.drawString(rest, GameDisplay.centerX, y, 16);
                    }
                    else {
                        final int nextNewline = rest.indexOf('\n');
                        if (nextNewline != -1) {
                            GameDisplay.drawString(rest.substring(0, nextNewline), GameDisplay.centerX, y, 16);
                            y += 24;
                            GameDisplay.drawString(rest.substring(nextNewline + 1), GameDisplay.centerX, y, 16);
                        }
                        else {
                            GameDisplay.drawString(rest, GameDisplay.centerX, y, 16);
                        }
                    }
                }
                else {
                    GameDisplay.drawText(MessageBox.tempText, GameDisplay.centerX, y, 16);
                }
            }
        }
    }
    
    /**
     * Refreshes hints unless in state 12, then draws a 24 px arrow from hintIcon while the hint is
     * active and hintPosition is not negative. Type 0 draws nothing, type 1 draws at the right
     * edge (row 48), type 3 at the left edge (row 24), and any other type at the bottom center
     * (row 0).
     */
    private static final void drawHint() {
        if (GameDisplay.state != 12) {
            GameState.updateHints();
        }
        if (App.currentTime < MessageBox.hintUntil && MessageBox.hintPosition >= 0) {
            if (MessageBox.hintType == 0) {
                return;
            }
            int srcY = 0;
            int x;
            int y;
            if (MessageBox.hintType == 1) {
                x = GameDisplay.viewRect[2] - 20;
                y = GameDisplay.viewRect[3] >> 1;
                srcY = 48;
            }
            else if (MessageBox.hintType == 3) {
                x = 20;
                y = GameDisplay.viewRect[3] >> 1;
                srcY = 24;
            }
            else {
                x = GameDisplay.viewRect[2] >> 1;
                y = GameDisplay.viewRect[3] - 36 - 25;
            }
            GameDisplay.drawRegion(MessageBox.hintIcon, 0, srcY, 24, 24, x, y, 48);
        }
        else if (MessageBox.hintUntil != 0) {
            MessageBox.hintUntil = 0;
        }
    }
    
    /**
     * Draws the player's value as a red slider that slides toward the new value over 250 ms, the
     * frame pieces and side tiles sized to the screen width, the readouts, and the mode text and
     * icon when GameState.flags is nonzero. Choices are drawn last so they appear on top.
     */
    private static final void drawHud() {
        final int centerX = GameDisplay.centerX;
        final int bottom = GameDisplay.screenRect[3];
        int barValue = GameState.player.current;
        final int maximum = GameState.player.maximum;
        // If the maximum dropped below the settled value, both stored values are clamped, so the
        // slide never starts above a full bar.
        if (MessageBox.barValue > maximum) {
            MessageBox.lastSeenValue = maximum;
            MessageBox.barValue = maximum;
        }
        // lastSeenValue holds the last seen current value. A change restarts the 250 ms slide from
        // whatever barValue last settled on.
        if (barValue != MessageBox.lastSeenValue) {
            MessageBox.lastSeenValue = barValue;
            MessageBox.barChangeStart = App.currentTime;
        }
        if (App.currentTime - MessageBox.barChangeStart > 250) {
            MessageBox.barValue = barValue;
        }
        else {
            // Slides linearly over 250 ms from MessageBox.barValue to lastSeenValue. From 100 to
            // 60, at 125 ms this gives 100 - 40 * 125 / 250 = 80.
            barValue = MessageBox.barValue - (MessageBox.barValue - MessageBox.lastSeenValue) * (App.currentTime - MessageBox.barChangeStart) / 250;
        }
        // Filled slider height in 8.8 fixed point, rounded
        int fill = ((barValue << 16) / (maximum << 8)) * (MessageBox.sliderBounds[3] << 8) >> 8;
        // Rounds to whole pixels; for a value of 50 of 100 and a slider 40 px tall: (50 << 16) /
        // (100 << 8) = 128, 128 * (40 << 8) >> 8 = 5120, and (5120 + 128) >> 8 = 20 px. A maximum
        // of 0 throws an ArithmeticException here.
        fill = fill + 128 >> 8;
        final int empty = MessageBox.sliderBounds[3] - fill;
        GameDisplay.setColor(0xFF333333);
        // The dark part covers the top of the slider and the red fill grows up from its bottom
        // edge.
        GameDisplay.fillRect(centerX + MessageBox.sliderBounds[0], bottom + MessageBox.sliderBounds[1], MessageBox.sliderBounds[2], empty);
        GameDisplay.setColor(0xFFCC0000);
        GameDisplay.fillRect(centerX + MessageBox.sliderBounds[0], bottom + MessageBox.sliderBounds[1] + MessageBox.sliderBounds[3] - fill, MessageBox.sliderBounds[2], fill);
        final int screenWidth = GameDisplay.screenRect[2];
        // If the screen is at least barImageWidth wide, all three pieces are drawn in full. If it
        // is no wider than the center piece, only that many pixels from the middle of the center
        // piece are drawn. Otherwise cut pixels are trimmed from each outer piece; barImageWidth
        // 240 on a 200 px screen gives cut = 20.
        if (screenWidth >= MessageBox.barImageWidth) {
            GameDisplay.drawImage(MessageBox.barLeft, centerX - MessageBox.barCenter.getWidth() / 2, GameDisplay.screenRect[3], 10);
            GameDisplay.drawImage(MessageBox.barCenter, centerX, GameDisplay.screenRect[3], 18);
            GameDisplay.drawImage(MessageBox.barRight, centerX + MessageBox.barCenter.getWidth() / 2, GameDisplay.screenRect[3], 6);
        }
        else if (screenWidth <= MessageBox.barCenter.getWidth()) {
            GameDisplay.drawRegion(MessageBox.barCenter, (MessageBox.barCenter.getWidth() - screenWidth) / 2, 0, screenWidth, MessageBox.barCenter.getHeight(), 0, GameDisplay.screenRect[3], 6);
        }
        else {
            final int cut = (MessageBox.barImageWidth - screenWidth) / 2;
            GameDisplay.drawRegion(MessageBox.barLeft, cut, 0, MessageBox.barLeft.getWidth() - cut, MessageBox.barLeft.getHeight(), centerX - MessageBox.barCenter.getWidth() / 2, GameDisplay.screenRect[3], 10);
            GameDisplay.drawImage(MessageBox.barCenter, centerX, GameDisplay.screenRect[3], 18);
            GameDisplay.drawRegion(MessageBox.barRight, 0, 0, MessageBox.barRight.getWidth() - cut, MessageBox.barRight.getHeight(), centerX + MessageBox.barCenter.getWidth() / 2, GameDisplay.screenRect[3], 6);
        }
        // Beyond the full bar, 44 px tiles fill outward. The left side uses the tile's first 44
        // columns and the right side its second 44, and the last right tile is trimmed at the
        // screen edge.
        if (screenWidth > MessageBox.barImageWidth) {
            for (int x = centerX + GameDisplay.viewRect[0] - MessageBox.barImageWidth / 2; x > 0; x -= 44) {
                GameDisplay.drawRegion(MessageBox.barTile, 0, 0, 44, 38, x - GameDisplay.viewRect[0], GameDisplay.screenRect[3], 10);
            }
            for (int x = centerX + MessageBox.barImageWidth / 2; x < screenWidth; x += 44) {
                int width = 44;
                if (x + 44 > screenWidth) {
                    width -= x + 44 - screenWidth;
                }
                GameDisplay.drawRegion(MessageBox.barTile, 44, 0, width, 38, x, GameDisplay.screenRect[3], 6);
            }
        }
        GameDisplay.drawImage(MessageBox.valueIcon, centerX + MessageBox.iconBounds[0] + MessageBox.iconBounds[2] / 2, bottom + MessageBox.iconBounds[1] + MessageBox.iconBounds[3] / 2, 48);
        MessageBox.valueText.setLength(0);
        MessageBox.valueText.append(barValue);
        GameDisplay.drawText(MessageBox.valueText, centerX + MessageBox.timerBounds[0] + MessageBox.timerBounds[2] / 2, bottom + MessageBox.timerBounds[1] + MessageBox.timerBounds[3] / 2, 48);
        MessageBox.labelText.setLength(0);
        MessageBox.labelText.append(GameState.counter);
        GameDisplay.drawText(MessageBox.labelText, centerX + MessageBox.speedBounds[0] + MessageBox.speedBounds[2] / 2, bottom + MessageBox.speedBounds[1] + MessageBox.speedBounds[3] / 2, 48);
        // GameState.iconIndex selects a 26 px row of iconSheet.
        GameDisplay.drawRegion(MessageBox.iconSheet, 0, 26 * GameState.iconIndex, 20, 26, centerX + MessageBox.levelBounds[0] + MessageBox.levelBounds[2] / 2, bottom + MessageBox.levelBounds[1] + MessageBox.levelBounds[3] / 2, 48);
        if (GameState.flags != 0) {
            // Config.modeTable has 10 bytes per player mode, and byte 5 selects a mode name; 0
            // shows "--", and a positive bonus[0] is appended to the name.
            final int tableIndex = GameState.player.mode * 10;
            final byte mode = Config.modeTable[tableIndex + 5];
            if (mode != 0) {
                MessageBox.stateText.setLength(0);
                if (GameState.bonus[0] > 0) {
                    MessageBox.stateText.append(GameState.modeNames[mode] + GameState.bonus[0]);
                }
                else {
                    MessageBox.stateText.append(GameState.modeNames[mode]);
                }
            }
            else {
                MessageBox.stateText.setLength(0);
                MessageBox.stateText.append("--");
            }
            TextRenderer.drawScrolling(MessageBox.stateText, centerX + MessageBox.scoreBounds[0] + MessageBox.scoreBounds[2] / 2, bottom + MessageBox.scoreBounds[1] + MessageBox.scoreBounds[3] / 2, 48, 0, 2);
            int iconRow;
            // The icon row is chosen by the table mode first, and by the player's mode only when
            // the table mode is 0 or above 5.
            if (mode == 1) {
                iconRow = 4;
            }
            else if (mode == 2) {
                iconRow = 5;
            }
            else if (mode == 3 || mode == 4 || mode == 5) {
                iconRow = 6;
            }
            else if (GameState.player.mode == 1) {
                iconRow = 3;
            }
            else if (GameState.player.mode == 2 || GameState.player.mode == 3) {
                iconRow = 7;
            }
            else if (GameState.player.mode == 4) {
                iconRow = 9;
            }
            else {
                iconRow = 8;
            }
            GameDisplay.drawRegion(MessageBox.iconSheet, 0, 26 * iconRow, 20, 26, centerX + MessageBox.lifeBounds[0] + MessageBox.lifeBounds[2] / 2, bottom + MessageBox.lifeBounds[1] + MessageBox.lifeBounds[3] / 2, 48);
        }
        drawChoices();
    }
    
    /**
     * Bit 0x1 of parts draws the status line and bit 0x2 the HUD; the panel, borders and hint are
     * drawn in every case.
     */
    public static final void render(final int parts) {
        MessageBox.frameTime = App.readTimer();
        drawPanel();
        GameDisplay.setColor(0xFF90752D);
        // Gold separator line just under the 40 px top panel.
        GameDisplay.drawLine(-1, 39, GameDisplay.mapRect[2], 39);
        if (GameDisplay.canvasRect[2] != GameDisplay.mapRect[2]) {
            GameDisplay.setColor(0xFF685621);
            GameDisplay.drawLine(GameDisplay.mapRect[2], 40, GameDisplay.mapRect[2], 40 + GameDisplay.mapRect[3]);
            GameDisplay.drawLine(-GameDisplay.viewRect[0] + GameDisplay.screenRect[2] - 1, 0, -GameDisplay.viewRect[0] + GameDisplay.screenRect[2] - 1, GameDisplay.screenRect[3] - 36);
            GameDisplay.setColor(0xFF90752D);
            GameDisplay.drawLine(-1, 40, -1, 40 + GameDisplay.mapRect[3]);
            GameDisplay.drawLine(-GameDisplay.viewRect[0], 0, GameDisplay.screenRect[2], 0);
            GameDisplay.drawLine(-GameDisplay.viewRect[0], 0, -GameDisplay.viewRect[0], GameDisplay.screenRect[3] - 36);
        }
        drawHint();
        if ((parts & 0x1) != 0x0) {
            drawStatusMessage();
        }
        if ((parts & 0x2) != 0x0) {
            drawHud();
        }
        MessageBox.frameTime = App.readTimer() - MessageBox.frameTime;
    }
    
    /**
     * For a target with info, without info flag 0x100, and either not subtype 2 or with status bit
     * 0x200000, it draws a bar of cells below the panel that slides over 250 ms to the unit's
     * current value. Otherwise it drops the focused unit.
     */
    private static final void updateFocusBar() {
        final Unit unit = GameState.target;
        if (unit != null && unit.info != null && (unit.info.flags & 0x100) == 0x0 && (unit.type.subtype != 2 || (unit.statusFlags & 0x200000) != 0x0)) {
            final int maximum = unit.info.stats.maximum;
            final int current = unit.info.stats.current;
            // A new target shows its value at once with no slide, because barChangeTime 0 is long
            // past. Replacing an earlier target requests a repaint.
            if (unit != MessageBox.focusedUnit) {
                if (MessageBox.focusedUnit != null) {
                    GameDisplay.requestRepaint();
                }
                MessageBox.focusedUnit = unit;
                MessageBox.displayedBar = current;
                MessageBox.lastBarValue = current;
                MessageBox.barChangeTime = 0;
            }
            else if (current != MessageBox.lastBarValue) {
                MessageBox.displayedBar = MessageBox.lastBarValue;
                MessageBox.lastBarValue = current;
                MessageBox.barChangeTime = App.currentTime;
            }
            if (MessageBox.displayedBar > maximum) {
                MessageBox.displayedBar = maximum;
            }
            int shown;
            if (App.currentTime - MessageBox.barChangeTime > 250) {
                MessageBox.displayedBar = current;
                shown = current;
            }
            else {
                // From 80 to 40, at 125 ms this gives 80 - 40 * 125 / 250 = 60.
                shown = MessageBox.displayedBar - (MessageBox.displayedBar - MessageBox.lastBarValue) * (App.currentTime - MessageBox.barChangeTime) / 250;
            }
            // Segment counts are computed in 8.8 fixed point and rounded up
            int segments = 25;
            if (unit.type.subtype == 11) {
                segments = 20;
            }
            else if (unit.type.subtype == 12) {
                // Subtype 12 gets 6 cells per 100 of maximum; 200 gives (3072 * 256 >> 8) + 255 >>
                // 8 = 12 cells.
                segments = (3072 * ((maximum << 16) / 51200) >> 8) + 256 - 1 >> 8;
            }
            else if (maximum <= 200) {
                // Maxima up to 200 get one cell per 4 units; 100 gives (100 << 16) / 51200 = 128,
                // 12800 * 128 >> 8 = 6400, and (6400 + 255) >> 8 = 25. Larger maxima keep 25
                // cells.
                segments = (12800 * ((maximum << 16) / 51200) >> 8) + 256 - 1 >> 8;
            }
            // For 25 cells at 50 of 100: (50 << 16) / (100 << 8) = 128, (25 << 8) * 128 >> 8 =
            // 3200, and (3200 + 255) >> 8 = 13 cells.
            int filled = ((segments << 8) * ((shown << 16) / (maximum << 8)) >> 8) + 256 - 1 >> 8;
            // Any positive value shows at least one cell, so a nearly empty bar is not drawn as
            // empty.
            if (filled == 0 && shown > 0) {
                filled = 1;
            }
            // The cell size is about the view width divided by 64, rounded up to an even number; a
            // 240 px view gives 3, which becomes 4.
            int cellSize = 2 * (GameDisplay.viewRect[2] << 8) / 128 >> 8;
            if ((cellSize & 1) != 0x0) {
                ++cellSize;
            }
            final int barWidth = 2 + cellSize * segments;
            final int left = GameDisplay.centerX - (barWidth >> 1);
            GameDisplay.setColor(0xFF000000);
            GameDisplay.fillRect(left, 46, barWidth, cellSize * 2 + 1);
            GameDisplay.setColor(0xFFAAAAAA);
            GameDisplay.drawRect(left, 46, barWidth, cellSize * 2 + 1);
            // Red when at most a third of the cells are filled, green when within a third of full,
            // otherwise orange; with 25 cells, 8 or fewer are red and 17 or more are green.
            if (filled <= segments / 3) {
                GameDisplay.setColor(0xFFFF0000);
            }
            else if (segments - filled <= segments / 3) {
                GameDisplay.setColor(0xFF00FF00);
            }
            else {
                GameDisplay.setColor(0xFFFF8800);
            }
            for (int x = left + 2, j = 0; j < filled; ++j, x += cellSize) {
                GameDisplay.fillRect(x, 48, cellSize - 1, cellSize * 2 - 2);
            }
        }
        else {
            if (MessageBox.focusedUnit != null) {
                GameDisplay.requestRepaint();
            }
            MessageBox.focusedUnit = null;
        }
    }
    
    /**
     * Only the oldest choice is checked, and at most one is removed per call; choices expire 3000
     * ms after they were added. It relies on choiceCount being above zero, as drawChoices checks
     * first.
     */
    public static final void checkChoiceTimeout() {
        if (App.currentTime > MessageBox.choiceTimes[0] + 3000) {
            GameDisplay.requestRepaint();
            removeOldestChoice();
            updateChoiceWidth();
        }
    }
    
    /**
     * Draws the choices in a filled box that grows upward, with a small arrow below it. The box is
     * skipped in state 7, in some state-4 and state-12 conditions, and when the timeout empties
     * the list.
     */
    public static final void drawChoices() {
        if (GameDisplay.state == 7 || MessageBox.choiceCount == 0) {
            return;
        }
        checkChoiceTimeout();
        if (MessageBox.choiceCount == 0) {
            return;
        }
        int[] bounds;
        // Player mode 0 uses the popup above the panel, or the icon area in state 12; other modes
        // use the red alternative popup when choiceHighlighted is set, or the icon area otherwise.
        if (GameState.player.mode == 0) {
            if (GameDisplay.state == 4 && Config.pending == null && Config.option != 1) {
                return;
            }
            if (GameDisplay.state == 12) {
                if ((GameState.flags & 0x1) == 0x0) {
                    return;
                }
                bounds = MessageBox.iconBounds;
            }
            else {
                // Places the box so that its right edge ends 12 px left of centerX + viewRect[2] /
                // 2, whatever the text width.
                MessageBox.popupBounds[0] = GameDisplay.viewRect[2] / 2 - (18 + 14 * MessageBox.maxChoiceWidth);
                bounds = MessageBox.popupBounds;
            }
        }
        else if (MessageBox.choiceHighlighted) {
            bounds = MessageBox.altPopupBounds;
        }
        else {
            bounds = MessageBox.iconBounds;
        }
        // y is the top of the bottom line; each extra line extends the box 24 px upward.
        int y = GameDisplay.viewRect[3] + bounds[1] - 24;
        final int x = GameDisplay.centerX + bounds[0] + bounds[2] / 2;
        if (bounds == MessageBox.altPopupBounds) {
            GameDisplay.setColor(0xFF800000);
        }
        else {
            GameDisplay.setColor(0xFF6633CC);
        }
        int totalLines = 0;
        for (int i = 0; i < MessageBox.choiceCount; ++i) {
            MessageBox.choiceLineCounts[i] = TextUtil.countLines(MessageBox.choiceTexts[i]);
            totalLines += MessageBox.choiceLineCounts[i];
        }
        // Box width is 14 px per character of the longest line plus margins, and its height is 24
        // px per wrapped line plus 2.
        GameDisplay.fillRect(x, y - 24 * (totalLines - 1) - 2, 18 + 14 * (MessageBox.maxChoiceWidth - 1) + 2, 24 * totalLines + 2);
        GameDisplay.setColor(0xFFFFFFFF);
        GameDisplay.drawRect(x, y - 24 * (totalLines - 1) - 2, 18 + 14 * (MessageBox.maxChoiceWidth - 1) + 2, 24 * totalLines + 2);
        if (bounds == MessageBox.popupBounds) {
            GameDisplay.drawRegion(MessageBox.arrowTile, 0, 0, 10, 6, x + 14 * (MessageBox.maxChoiceWidth - 1) - 5, y + 24, 5);
        }
        else if (bounds == MessageBox.iconBounds) {
            GameDisplay.drawRegion(MessageBox.arrowTile, 0, 0, 10, 6, x + 8, y + 24, 5);
        }
        else if (bounds == MessageBox.altPopupBounds) {
            GameDisplay.drawRegion(GameDisplay.alertArrows, 0, 6, 10, 6, x + 8, y + 24, 5);
        }
        else {
            GameDisplay.drawRegion(MessageBox.arrowTile, 0, 6, 10, 6, x + 10, y - 24 * totalLines + 2, 5);
        }
        // The oldest choice is drawn at the bottom and each newer one above it.
        for (int i = 0; i < MessageBox.choiceCount; ++i) {
            GameDisplay.drawText(MessageBox.choiceTexts[i], x + 1, y - 24 * (MessageBox.choiceLineCounts[i] - 1), 0);
            y -= 24 * MessageBox.choiceLineCounts[i];
        }
    }
    
    /**
     * Shifts choices down by copying text and times, without clearing the freed slot; showChoice
     * clears a slot before reuse, and the callers recompute maxChoiceWidth.
     */
    private static final void removeOldestChoice() {
        for (int i = 0; i < MessageBox.choiceCount - 1; ++i) {
            MessageBox.choiceTexts[i].setLength(0);
            MessageBox.choiceTexts[i].append((Object)MessageBox.choiceTexts[i + 1]);
            MessageBox.choiceTimes[i] = MessageBox.choiceTimes[i + 1];
        }
        --MessageBox.choiceCount;
    }
    
    /**
     * Only resets the count and the highlight; the slot buffers keep their old text until they are
     * reused.
     */
    public static final void clearChoices() {
        MessageBox.choiceCount = 0;
        MessageBox.choiceHighlighted = false;
    }
    
    public static final void showChoice(final short textId) {
        showChoice((short)0, textId);
    }
    
    public static final void showChoice(final short group, final short textId) {
        GameDisplay.textBuffer.setLength(0);
        GameDisplay.loadText(group, textId, GameDisplay.textBuffer);
        showChoice(GameDisplay.textBuffer);
    }
    
    /**
     * An empty buffer clears all choices instead of adding one, and a null buffer is ignored. With
     * three choices present, the oldest is dropped first.
     */
    public static final void showChoice(final StringBuffer sb) {
        if (sb == null) {
            return;
        }
        if (sb.length() == 0) {
            clearChoices();
            return;
        }
        if (MessageBox.choiceCount == 3) {
            removeOldestChoice();
        }
        MessageBox.choiceTexts[MessageBox.choiceCount].setLength(0);
        // Wraps the text on '\n' to GameDisplay.choiceWrapWidth and stamps the time that
        // checkChoiceTimeout measures from.
        TextUtil.wrapLines(sb, GameDisplay.choiceWrapWidth, MessageBox.choiceTexts[MessageBox.choiceCount], 0, '\n', null);
        MessageBox.choiceTimes[MessageBox.choiceCount] = App.currentTime;
        ++MessageBox.choiceCount;
        updateChoiceWidth();
    }
    
    /**
     * Recomputes from all remaining choices, so the box shrinks after a long choice expires.
     */
    private static final void updateChoiceWidth() {
        MessageBox.maxChoiceWidth = 0;
        for (int i = 0; i < MessageBox.choiceCount; ++i) {
            final int width = TextUtil.longestLine(MessageBox.choiceTexts[i]);
            if (width > MessageBox.maxChoiceWidth) {
                MessageBox.maxChoiceWidth = width;
            }
        }
    }
    
    static {
        // Array sizes fix the capacities: five message slots and three choice slots. The slot
        // buffers themselves are only created in init.
        maxChoiceWidth = 0;
        messageFlags = new int[5];
        MessageBox.timerBounds = new int[4];
        MessageBox.sliderBounds = new int[4];
        MessageBox.speedBounds = new int[4];
        MessageBox.levelBounds = new int[4];
        MessageBox.scoreBounds = new int[4];
        MessageBox.lifeBounds = new int[4];
        MessageBox.iconBounds = new int[4];
        MessageBox.popupBounds = new int[4];
        MessageBox.altPopupBounds = new int[4];
        MessageBox.messageTexts = new StringBuffer[5];
        MessageBox.choiceTexts = new StringBuffer[3];
        MessageBox.choiceLineCounts = new int[3];
        MessageBox.choiceTimes = new int[3];
        MessageBox.tempText = new StringBuffer(32);
        MessageBox.pendingText = new StringBuffer(32);
        MessageBox.scratchText = new StringBuffer(64);
        MessageBox.queuedText = new StringBuffer(64);
        MessageBox.nextText = new StringBuffer(64);
        MessageBox.valueText = new StringBuffer(4);
        MessageBox.labelText = new StringBuffer(4);
        MessageBox.stateText = new StringBuffer(3);
        MessageBox.hintUntil = 0;
        MessageBox.hintPosition = 0;
        MessageBox.hintType = 0;
        MessageBox.focusedUnit = null;
        MessageBox.displayedBar = 0;
        MessageBox.lastBarValue = 0;
        MessageBox.barValue = 0;
        MessageBox.lastSeenValue = 0;
        MessageBox.barChangeTime = 0;
        MessageBox.barChangeStart = 0;
        MessageBox.choiceHighlighted = false;
    }
}

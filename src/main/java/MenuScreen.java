/*
 * Runs a static, list-based menu. Shared static fields hold the items array, the selection, the
 * scroll offset and the current screen id, and every method reads and writes them. Key handlers
 * such as moveSelection, pageDown, activateItem, handleTextKey and goBack change the selection or
 * call setScreen. setScreen asks ScreenHost.buildScreen to fill the items for the new screen, then
 * corrects the selection. paint draws the header, the rows, the cursor, the scrollbar and the help
 * text, and it is also what computes visibleRows, which the paging and scrolling code reads later.
 * reset must run first, because it fills every slot of items with a MenuItem.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Index into items of the highlighted row. In the normal layouts moveSelection keeps it off
     * separator rows and rows with flag 0x1; in layouts 5 and 7 it simply follows scrollOffset.
     */
    public static int selectedIndex = 0;
    /**
     * Number of leading items entries in use. Loops and wrap-around use this value, not
     * items.length.
     */
    public static int itemCount = 0;
    public static int screenId = 0;
    /**
     * Screen that goBack and the back and cancel keys of handleTextKey lead to; reset sets it to
     * -1, which makes goBack do nothing.
     */
    public static int returnScreenId;
    public static int previousScreenId = 0;
    /**
     * Index of the first row paint draws; moveSelection keeps the selection inside the window that
     * starts here.
     */
    public static int scrollOffset = 0;
    /**
     * Set only by paint, as the available height divided by 24 px. Until the first paint it is 0:
     * the paging loops then do nothing, and moveSelection leaves scrollOffset alone.
     */
    private static int visibleRows = 0;
    /**
     * Read only by layout 8 in paint, as extra space added above the first row.
     */
    public static int contentHeight = 0;    
    /**
     * Chooses the text column and the header rules in paint. Layouts 5 and 7 scroll without a
     * cursor, and selection keys are ignored there.
     */
    public static int layoutType = 0;
    
    /**
     * Sentinel text id. A labelId equal to it means the row draws no label and cannot be selected.
     * A valueId equal to it means no value column, and a helpId equal to it hides the help area.
     */
    public static final int separatorKind = GameDisplay.textBase(50) << 10 | 0x131;

    /**
     * Fixed capacity of 50 rows, filled from index 0 by loadItems and by the host.
     */
    public static MenuItem[] items = new MenuItem[50];

    public static StringBuffer lineBuffer = new StringBuffer(512);

    public static Image cursorIcon;
    public static Image arrowImage;

    private static int modeNormal = 0;
    private static int modeClipped = 1;

    /**
     * Switched to modeClipped by paint whenever it draws an animated pointer, so that the clip is
     * restored at the end of paint. Every input handler and setScreen sets it back to modeNormal.
     */
    private static int drawMode = modeNormal;

    public static int spareCounter = 0;
    public static int spareValue;
    public static Image bannerImage;
    /**
     * When set, the next goBack only clears the flag and stays on the current screen.
     */
    public static boolean suppressKey = false;
    /**
     * Digits from handleKey, collected as a decimal number; reset, setScreen, activateItem and
     * selectCurrent clear it.
     */
    private static int cheatCode = 0;
    /**
     * Text of the numeric input field, with the digits right-aligned behind leading spaces;
     * parseNumber turns it into the item value.
     */
    public static StringBuffer digitInput = new StringBuffer(8);
    /**
     * Width of the numeric field in characters; paint also cuts that many underscores from a
     * 13-character string.
     */
    public static int maxDigits = 10;
    
    public static int savedValue; // dočasná hodnota pro 309 

    /**
     * paint fills it with a 16x16 square centred on the cursor pointer.
     */
    private static int[] clipRect = new int[4]; // pre-allokované, žádná alokace při volání

    /**
     * Puts a new MenuItem in every slot, so later reads of flags or labelId at any index never
     * meet null. It also clears the list, the selection, the scroll, the layout and the collected
     * digits, and always returns true.
     */
    public static final boolean reset() 
    {
        for (int idx = 0; idx < MenuScreen.items.length; ++idx) 
            items[idx] = new MenuItem();

        itemCount = 0;
        cursorIcon = null;
        screenId = 0;
        returnScreenId = -1;
        selectedIndex = 0;
        scrollOffset = 0;
        layoutType = 0;
        visibleRows = 0;
        cheatCode = 0;

        return true;
    }

    /**
     * Writes into the shared GameDisplay.centerBuffer and returns it, so a second call overwrites
     * the first result; paint copies it at once. The padding is (lineWidth - (len + 2)) / 2 fill
     * characters on each side. Example: lineWidth 20 and "Menu" give pad 7, so 7 fill, " Menu ", 7
     * fill, 20 characters. An odd remainder leaves the line one short. Text longer than lineWidth
     * - 2 gives a negative pad, and no padding is added.
     */
    public static final StringBuffer centerText(String text) 
    {
        GameDisplay.centerBuffer.setLength(0);

        int len = (text != null) ? text.length() : 0;
        int pad = (GameDisplay.lineWidth - (len + 2)) / 2;

        for (int idx = 0; idx < pad; ++idx) 
        	GameDisplay.centerBuffer.append('\u0080');

        // Null or empty text gets three fill characters in place of the spaced label, so the
        // result is still one unbroken filler line.
        if (text != null && text.length() > 0) 
        {
        	GameDisplay.centerBuffer.append(' ');
        	GameDisplay.centerBuffer.append(text);
        	GameDisplay.centerBuffer.append(' ');
        } 
         else {
        	GameDisplay.centerBuffer.append('\u0080');
        	GameDisplay.centerBuffer.append('\u0080');
        	GameDisplay.centerBuffer.append('\u0080');
        }

        for (int idx = 0; idx < pad;++idx) 
        	GameDisplay.centerBuffer.append('\u0080');

        return GameDisplay.centerBuffer;
    }

    // Ciselne sekvence (cheat kody) zadavane v menu:
    //   3666, 1666, 4332, 3366, 6969, 1711
    public static final boolean handleKey(int keyValue) 
    {
        // Each key shifts the digits so far one decimal place left: 3, 6, 6, 6 give 3, 36, 366,
        // 3666. The number is only cleared on some matches and by the other handlers, so a code
        // matches only if its digits are the only ones entered since the last clear.
        MenuScreen.cheatCode *= 10;
        MenuScreen.cheatCode += keyValue;

        if (MenuScreen.cheatCode == 3666) 
        {
            // Clears the digits and puts the selection at the top before opening screen 200, so
            // the new list starts at row 0.
            MenuScreen.cheatCode = 0;
            selectedIndex = 0;
            scrollOffset = 0;
            MenuScreen.setScreen(200);
            return true;
        } 
       else if (MenuScreen.cheatCode == 1666) {
            GameDisplay.switchState(GameDisplay.resetState, true);
            return true;
        } 
        else 
        if (MenuScreen.cheatCode == 4332) {
                // Unlike the other codes, this branch leaves cheatCode as it is and returns false.
                GameState.unlockMask = 2047;
                GameState.upgradeMask = 511;

                for (int idx = 0; idx < 7; ++idx) 
                	GameState.addInventory(3, idx, 10, false);

                for (int idx = 0; idx < 15; ++idx) {
                    // Inventory entry 14 gets 1 and entries 0 to 13 get 5 each.
                    int count = (idx == 14) ? 1 : 5;
                    GameState.addInventory(0, idx, count, false);
                    GameDisplay.statusFlags = 0;
                }

                GameState.unlockedAll = true;
                GameState.addInventory(4, 0, 1000, false);
                GameState.stage = 4;
                GameState.hero.setHp(GameState.hero.maxHp);
                return false;
        } 
        else if (MenuScreen.cheatCode == 3366) {
                // Stops the display loop only while the current screen id is 100 or higher; in
                // every case it falls through to return false.
                MenuScreen.cheatCode = 0;
                if (screenId >= 100) 
                    GameDisplay.setRunning(false);
                
        } 
        else if (MenuScreen.cheatCode == 6969) {
                MenuScreen.cheatCode = 0;
                Options.showFps =!Options.showFps;
                return true;
        } else if (MenuScreen.cheatCode == 1711) {
                MenuScreen.cheatCode = 0;
                Options.showTouchZones =!Options.showTouchZones;
                return true;
        }
        return false;
    }

    public static final void selectNext() 
    {
        moveSelection(1);
    }

    public static final void selectPrevious() 
    {
        moveSelection(-1);
    }

    /**
     * The host can take over the key by returning true. Otherwise the method takes up to
     * visibleRows single steps and stops at the last row. moveSelection wraps past the end to the
     * top, so a drop below the start index means it wrapped; that step is undone and paging stops.
     * Example: 10 rows, visibleRows 4, selection 8: one step to 9, then the loop ends.
     */
    public static final void pageDown() 
    {
        if (ScreenHost.onPageDown(screenId))
            return;

        int prevIdx = selectedIndex;

        for (int idx = 0; idx < visibleRows && selectedIndex != itemCount - 1; ++idx) {
            moveSelection(1);
            if (selectedIndex < prevIdx) {
                moveSelection(-1);
                return;
            }
        }
    }

    /**
     * Mirror of pageDown. A step that lands at or above the start index means it wrapped past the
     * top, so it is undone.
     */
    public static final void pageUp() 
    {
        if (ScreenHost.onPageUp(screenId))
            return;

        int prevIdx = selectedIndex;

        for (int idx = 0; idx < visibleRows && selectedIndex != 0; ++idx) {
            moveSelection(-1);
            if (selectedIndex >= prevIdx) {
                moveSelection(1);
                return;
            }
        }
    }

    /**
     * Returns true only when an item that is changed in place (flag 0x20) is handled through
     * selectCurrent. Navigation and disabled items return false.
     */
    public static final boolean activateItem() 
    {
        cheatCode = 0;

        drawMode = modeNormal;

        MenuItem item = items[selectedIndex];

        // Flag 0x4 marks a disabled row; paint greys it out by drawing over its label.
        if ((item.flags & 0x4) != 0) 
            return false; // disabled

        int targetId = ScreenHost.targetScreen(screenId, selectedIndex);

        // A negative target, or the current screen when GameDisplay.allowReenter is false, means
        // no screen change. Only rows with 0x20 then react, through ScreenHost.changeItem in
        // selectCurrent, which does not call back into here because 0x20 is set.
        if ((targetId < 0) || ((targetId == screenId) && !GameDisplay.allowReenter))
        {
            if ((item.flags & 0x20) != 0) 
            {
                selectCurrent();
                return true;
            }
        } 
        else 
            setScreen(targetId);

        return false;
    }

    public static final void selectCurrent() 
    {        
        // Scroll-only layouts have no cursor row, so there is nothing to activate.
        if (layoutType == 5 || layoutType == 7) 
            return;

        cheatCode = 0;
        int itemFlags = items[selectedIndex].flags;

        // Rows with 0x20 change their own value through the host. Other rows activate unless flag
        // 0x400 blocks it.
        if ((itemFlags & 0x20) == 0) 
        {
            if ((itemFlags & 0x400) == 0) 
                activateItem();
        } 
        else 
            ScreenHost.changeItem(screenId, selectedIndex);
    }

    /**
     * Runs a leave action for some screens, then returns to returnScreenId. Nothing happens while
     * returnScreenId is -1 or suppressKey swallows the key.
     */
    public static final void goBack() 
    {
        if (suppressKey) 
        {
            suppressKey = false;
            return;
        }

        if (returnScreenId == -1) 
            return;

        switch (screenId) {
            case 24:
            case 119:
            {
                // Copies the host's chosen setting back before leaving. With no change it pauses
                // the calling thread for 500 ms; with a change it applies the settings once and
                // clears the flag, so a later back does not apply them again.
                GameDisplay.settingValue = ScreenHost.chosenSetting;
                if (!ScreenHost.settingsChanged) 
                {
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ignored) {}
                }

                if (ScreenHost.settingsChanged) 
                {
                    GameDisplay.applySettings();
                    ScreenHost.settingsChanged = false;
                }
                break;
            }
            case 102:
            case 17: 
            {              
                ScreenHost.onLeave();
                break;
            }
            case 27:
            case 28:
            // Resets the page index that paint adds to text id 354 on screen 26, so that message
            // starts again from its first page.
            GameDisplay.messagePage = 0;
            break; 
            default:
                break;
        }

        setScreen(returnScreenId);
    }

    /**
     * Layouts 5 and 7 only scroll: the offset moves one step within 0 to itemCount - visibleRows,
     * and the selection copies it. Other layouts step until they land on a selectable row.
     */
    private static final void moveSelection(int direction) 
    {
        drawMode = modeNormal;
        int savedIdx = selectedIndex;

        if (layoutType == 5 || layoutType == 7) 
        {
            if (direction < 0) 
            {
                if (scrollOffset > 0) 
                    scrollOffset += direction;
            } 
            else if (direction > 0 && scrollOffset < itemCount - visibleRows) 
                scrollOffset += direction;
            selectedIndex = scrollOffset;
        } 
        else 
        {
            do
            {
                selectedIndex += direction;
                // Past either end the index jumps to the other end, then skips unselectable rows
                // in the same direction. If it reaches the far end that way, the old index is
                // restored. Example: 5 rows, selection 4, step +1: index 5 wraps to 0; if row 0 is
                // a separator, it moves on to 1.
                if (selectedIndex >= itemCount || selectedIndex < 0) 
                {
                    // preteceni - pokracovat z druheho konce seznamu
                    if (selectedIndex < 0) 
                        selectedIndex = itemCount - 1;
                    else 
                        selectedIndex = 0;
                    while (items[selectedIndex].labelId == separatorKind || (items[selectedIndex].flags & 0x1) != 0) 
                    {
                        if (selectedIndex == 0 && direction < 0 || selectedIndex == itemCount - 1 && direction > 0) 
                        {
                            selectedIndex = savedIdx;
                            return;
                        }
                        selectedIndex += direction;
                    }
                    break;
                }
            }
            while (items[selectedIndex].labelId == separatorKind || (items[selectedIndex].flags & 0x1) != 0);

            // Keeps the selection in the window scrollOffset to scrollOffset + visibleRows - 1.
            // Going up, a row below the window (after wrapping to the end) becomes the last
            // visible row. Example: visibleRows 4, offset 0, wrap to row 9: 9 - 4 + 1 = 6 > 0, so
            // the offset becomes 6 and rows 6 to 9 show.
            if (visibleRows != 0 && direction < 0) 
            {
                if (selectedIndex - visibleRows + 1 > scrollOffset) 
                    scrollOffset = selectedIndex - visibleRows + 1;
                else if (selectedIndex < scrollOffset) 
                    scrollOffset = selectedIndex;
            } 
            else if (visibleRows != 0) 
            {
                if (selectedIndex > scrollOffset + visibleRows - 1) 
                    scrollOffset = selectedIndex - visibleRows + 1;
                else if (scrollOffset > selectedIndex) 
                    scrollOffset = selectedIndex;
            }
        }
        // The host is told of every move, including the scroll-only layouts and moves that wrap or
        // are restored.
        ScreenHost.onSelect(screenId, selectedIndex); 
    }

    //! Zpracovani klavesy v ciselnem poli.
    public static final void handleTextKey(int keyValue) {
        MenuItem item = items[selectedIndex];
        int targetId = -1;
        drawMode = modeNormal;

        StringBuffer buf = digitInput;

        // Canvas.KEY_NUM0 to KEY_NUM9 equal the character codes of '0' to '9', so (char)keyValue
        // appends the digit itself.
        if (keyValue >= Canvas.KEY_NUM0 && keyValue <= Canvas.KEY_NUM9) {
            // цифра
            if (buf.length() < maxDigits) 
                buf.insert(0, ' ');
            

            // Adds at most one leading space and cuts any extra from the left, so the
            // deleteCharAt(0) below removes a space rather than a digit. Example: maxDigits 4 and
            // "  12" have no space added; the trimmed length is 2, so the first space goes and '3'
            // is appended, giving " 123" and the value 123.
            while (buf.length() > maxDigits) 
                buf.deleteCharAt(0);
            

            // The first digit after the host sets replaceInput replaces the whole field instead of
            // being appended.
            if (ScreenHost.replaceInput) 
            {
                buf.setLength(0);
                buf.append((char)keyValue);
                item.value = parseNumber(buf.toString());
                ScreenHost.replaceInput = false;
            } 
            else if (buf.toString().trim().length() < maxDigits) 
            {                
                buf.deleteCharAt(0);
                buf.append((char)keyValue);
                item.value = parseNumber(buf.toString());
            }
            return;
        } else {
            int action = GameDisplay.keyAction(keyValue);

            // Action 6 or 7, or the '#' key, confirms the entry. An empty field is ignored, and
            // screen 151 accepts only exactly 10 digits.
            if (action == 6 || keyValue == Canvas.KEY_POUND || action == 7) {
                // potvrzeni zadane hodnoty
                int len = buf.toString().trim().length();
                if (len == 0) 
                    return;
            
                if (screenId == 151 && len != 10) 
                    return;

                suppressKey = false;
                // Screen 309 keeps the confirmed value in savedValue before the host picks the
                // next screen.
                if (screenId == 309)
                    savedValue = items[selectedIndex].value;    
                targetId = ScreenHost.targetScreen(screenId, selectedIndex);
            } 

             else if (keyValue == -8 || keyValue == Canvas.KEY_STAR) {
                 // smazani posledni cifry
                 if (ScreenHost.replaceInput) {
                     buf.setLength(0); 
                     item.value = 0;
                     ScreenHost.replaceInput = false;
                     return;
                 }

                // Pads to maxDigits, puts a space in front, then cuts to maxDigits. This shifts
                // the text right and drops its last digit. Example: " 123" becomes "  123", then "
                // 12", so the value is 12.
                while (buf.length() < maxDigits) 
                   buf.insert(0, ' ');

                buf.insert(0, ' '); 
                buf.setLength(maxDigits);

                int oldValue = item.value;
                item.value = parseNumber(buf.toString());

                // Deleting down to zero stays on the screen. A delete on a field that was already
                // zero leaves to returnScreenId.
                if (item.value == 0) {                                         
                    if (oldValue != 0) return;
                    targetId = returnScreenId; 
                }
            }

             else if (action == 5) {
                // klavesa zpet - zrusit
                targetId = returnScreenId;
            }
        }

        // A negative target (including returnScreenId of -1) or the current screen leaves the
        // input where it is.
        if (targetId < 0 || targetId == screenId) {
            return;
        }

        suppressKey = false;
        setScreen(targetId);
    }
  
    public static final void setScreen(int newScreenId)
    {
        cheatCode = 0;
        drawMode = modeNormal;

        // Screen 3 starts track 1 unless that track is already the current one.
        if (newScreenId == 3 && Audio.currentTrack() != 1) 
            Audio.play(1, 1);

        if (newScreenId > 2 || newScreenId == 0)
        {
            // Clears the screen to black, leaving out a 28 px soft-key bar when it is shown, and
            // flushes it. This runs only while the current screen id is negative.
            if (screenId != 0 && screenId < 1) 
            {
            	GameDisplay.setColor(0xFF000000);
            	GameDisplay.fillRect(-GameDisplay.viewport[0], -GameDisplay.viewport[1], GameDisplay.clipArea[2], GameDisplay.clipArea[3] - (GameDisplay.softKeyBar ? 28 : 0));
                GameDisplay.flushScreen();
            }
        }
        
        // obrazovka 201 si pamatuje, kam se vratit
        if (newScreenId == 201) 
            returnScreenId = screenId;

        // previousScreenId must be saved before screenId is overwritten, and buildScreen below
        // already sees the new id.
        previousScreenId = screenId;
        screenId = newScreenId;

        if (screenId != 0) 
        {
            ScreenHost.buildScreen(screenId);

            // If the kept selection is past the new list, it steps back one. Index 3 with 3 rows
            // becomes 2. An index further out, such as 7, goes through the wrap branch and ends on
            // row 0. A selection on an unselectable row moves forward, except on screen 8.
            if (selectedIndex >= itemCount) 
                moveSelection(-1);
            else if (items[selectedIndex].labelId == separatorKind || (items[selectedIndex].flags & 0x1) != 0) 
                if (screenId != 8)
                moveSelection(1);

            GameDisplay.requestUpdate(2);
        }
        else
        {            
        	// Screen 0 closes the menu: it clears the whole clip area, empties the list and any
        	// queued message text, and rebuilds the menu only while the display state is 2.
        	GameDisplay.setColor(0xFF000000);
        	GameDisplay.fillRect(-GameDisplay.viewport[0], -GameDisplay.viewport[1], GameDisplay.clipArea[2], GameDisplay.clipArea[3]);
            itemCount = 0;
            MessageBox.queuedText.setLength(0); 

            if (GameDisplay.state == 2) 
            {                
                refreshMenu();
                GameDisplay.requestUpdate(3);
            }
        }
    }

    /**
     * Vykresli aktualni obrazovku menu — nadpis, polozky jako text, kurzor.
     */
    public static final void paint() {
        // headerHeight works as a running y position. Each section below adds to it, and the row
        // loop finally moves it down 24 px per row.
        int headerHeight;
        StringBuffer lineBuffer = ScreenHost.textBuffer;
        StringBuffer valueBuffer = ScreenHost.valueBuffer;
        MenuItem highlightedItem = items[selectedIndex];
        headerHeight = 1;
        // ---- Nadpis menu ----
        int viewTop = GameDisplay.viewport[1];
        // Screens 300 to 313, and screens that return to them, get a frame. The byte argument is 1
        // except on screen 500.
        if (screenId >= 300 && screenId <= 313 || returnScreenId >= 300 && returnScreenId <= 313)
        {
            GameDisplay.drawFrame(-GameDisplay.viewport[0], -viewTop, GameDisplay.menuArea[2], GameDisplay.menuArea[3], (byte)(screenId != 500 ?1:0));
            headerHeight = 1 - viewTop + 12;
        } 
         else if (screenId >= 100) 
        {
            GameDisplay.drawFrame(-GameDisplay.viewport[0], -viewTop, GameDisplay.menuArea[2], GameDisplay.menuArea[3], (byte)0);
            headerHeight = -viewTop + 12;
        }         
        else 
        {
            GameDisplay.setColor(0xFF000000);

            // Screens 26 and 27 draw title text 352 above the icon. Screen 26 also draws bouncing
            // pointers on both sides and one page of message text.
            if (screenId != 26 && screenId != 27)
            {
            	GameDisplay.fillRect(-GameDisplay.viewport[0], -viewTop, GameDisplay.menuArea[2], GameDisplay.menuArea[3]);
                if (cursorIcon != null) 
                {
                	GameDisplay.drawImage(cursorIcon, GameDisplay.centerX, 1 - viewTop + 7 + cursorIcon.getHeight() / 2, 48);
                    headerHeight = 1 + (15 + cursorIcon.getHeight() - viewTop);
                }
            } 
            else
            {
                // Restores the full clip only when the previous frame drew a clipped pointer and a
                // full redraw was asked for.
                if (drawMode == modeClipped && GameDisplay.fullRedraw) 
                    GameDisplay.graphics.setClip(GameDisplay.clipArea[0], GameDisplay.clipArea[1], GameDisplay.clipArea[2], GameDisplay.clipArea[3]);
                
                GameDisplay.fillRect(-GameDisplay.viewport[0], -viewTop, GameDisplay.menuArea[2], GameDisplay.menuArea[3]);
                StringBuffer titleBuffer = new StringBuffer(60);            
               
                GameDisplay.loadText(50, 352, titleBuffer);
               
                GameDisplay.drawText(titleBuffer, GameDisplay.centerX, 1 - viewTop + 12 + 3, 48);
                headerHeight += 24;
                
            	if (cursorIcon != null) 
                {
                	int iconY = 25 - viewTop + 7 + cursorIcon.getHeight() / 2;	 
                	// The left pointer sits a quarter of the spare width in from the left. The
                	// right one is mirrored from the right edge. Both bounce through the four
                	// bounceOffsets, one step every 100 time units.
                	int arrowX = (GameDisplay.viewport[2] - cursorIcon.getWidth())>>2;	 
                	
                	if (screenId == 26)
                	{
    	            	arrowX+=GameDisplay.bounceOffsets[(App.time/100)%4];  	
    	            	drawMode = modeClipped; 
    	                GameDisplay.drawImage(GameDisplay.leftPointer, arrowX , iconY, 40);
    	                drawPointer(GameDisplay.viewport[2]-arrowX , iconY, 40);
                	}
                	GameDisplay.drawImage(cursorIcon, GameDisplay.centerX, iconY, 48);	 
                    headerHeight = 25 + (15 + cursorIcon.getHeight() - viewTop);
                }        	
            	if (screenId == 26)
                {
            		StringBuffer wrappedText = new StringBuffer(60);
            		
            		titleBuffer.setLength(0);
            		GameDisplay.loadText(50, 354+GameDisplay.messagePage, titleBuffer);
            		TextUtil.wrap(titleBuffer, GameDisplay.lineWidth, wrappedText);

                    String msg = wrappedText.toString();
                	int startPos = 0;
                    byte lineCount = 0;                
                    int newLineIdx;
                
                    // rozdeleni textu na radky podle '|'
                    while ((newLineIdx = msg.indexOf('|', startPos)) >= 0) 
                    {
                        String line = msg.substring(startPos, newLineIdx);            
                        GameDisplay.drawString(line, GameDisplay.centerX, headerHeight + 24 * lineCount + 12 + 3, 48);
                        startPos = newLineIdx + 1;
                        lineCount++;
                    }                
                    if (startPos < msg.length()) 
                    {
                        String lastLine = msg.substring(startPos);
                        GameDisplay.drawString(lastLine, GameDisplay.centerX, headerHeight + 24 * lineCount + 12 + 3, 48);
                        lineCount++;
                    }
                	// Adds one blank 24 px row below the message, on top of the lines drawn.
                	headerHeight += (1+lineCount) * 24;
                }
            	GameDisplay.fullRedraw = false;
            }
        }
        
        // ---- carka pod hlavickou ----
        int availH = GameDisplay.menuArea[3];
        // Screens 500 to 509 and 300 to 307 show an HP/MP status line with a rule under it, which
        // takes 27 px from the list height.
        if (screenId >= 500 && screenId <= 509 || screenId >= 300 && screenId <= 307) 
        {
        	headerHeight += 27;
        	lineBuffer.setLength(0);
        	lineBuffer.append('\u0085');
            lineBuffer.append(GameState.hero.hp);
            lineBuffer.append("/");
            lineBuffer.append(GameState.hero.maxHp);
            lineBuffer.append(" "); 
            lineBuffer.append('\u0086');
            lineBuffer.append(GameState.mp());
            lineBuffer.append("/");
            lineBuffer.append(GameState.maxMp());          
            GameDisplay.drawText(lineBuffer, GameDisplay.centerX, headerHeight - 12 - 3, 48);
            GameDisplay.setColor(0xFF000000);
            GameDisplay.drawLine(-GameDisplay.viewport[0], headerHeight-3, GameDisplay.menuArea[2], headerHeight-3);
            availH -= 27;
        }
        
        int textLeft;
        if (layoutType == 2) 
            textLeft = 90;
        else if (layoutType == 1) 
            textLeft = 38;
        else if (layoutType == 5) 
        {
            textLeft = 1;
            headerHeight = -viewTop + 1;
        } 
        else if (layoutType == 7) 
            textLeft = 1;
        
        else if (layoutType == 6) 
        {
            textLeft = 0;
            // Centres the whole list vertically. Example: viewport height 320 and 5 rows give (320
            // - 120) / 2 = 100.
            headerHeight = (GameDisplay.viewport[3] - itemCount * 24) / 2;
        } 
        else if (layoutType == 8) 
        {
            textLeft = 26;
            headerHeight = -viewTop + contentHeight + 12;
        }        
          else if (layoutType == 9) 
        {
            textLeft = 0;
        }     
        else 
            textLeft = GameDisplay.menuArea[2] / 2;
        
        boolean hasSubText = true;
        // The 50 px help area is reserved unless the screen is 18, 1 or 17, or the highlighted row
        // has no help text.
        if (screenId == 18 || screenId == 1 || screenId == 17 || highlightedItem.helpId == separatorKind) 
            hasSubText = false;
        
        boolean infoMode = (screenId >= 300 && screenId <= 313) || screenId == 500;
        if (infoMode) 
            availH -= 24;
        if (hasSubText)
            availH -= 50;
        
        if (screenId >= 100) 
            availH -= 24;
        
        // Leftover pixels are split, half of them going above the rows. Example: availH 250 gives
        // 10 rows and 10 px spare, so 5 px go on top.
        visibleRows = availH / 24;
        headerHeight += (availH - visibleRows * 24) / 2;
        if (visibleRows > 0 && itemCount > visibleRows) 
        {
        	GameDisplay.drawScrollbar(-GameDisplay.viewport[0] + GameDisplay.menuArea[2], headerHeight , visibleRows * 24 , scrollOffset, scrollOffset + visibleRows, itemCount, visibleRows);
        }
        
        // Draws from scrollOffset and stops after visibleRows rows. When visibleRows is 0, every
        // remaining row is drawn.
        for (int row = scrollOffset; row < itemCount; ++row) 
        {
            MenuItem item = items[row];
            int drawX, drawY = headerHeight;
            int valueX = -GameDisplay.viewport[0] + GameDisplay.menuArea[2] - 2;            
            int scrollbarDelta = 0;
            
            boolean labelFromHost = (item.flags & 0x1000) != 0;
            
            // A separator row is drawn only if its label comes from the host (0x1000) or it is a
            // centred filler line (0x40). Otherwise it stays blank but still takes 24 px.
            if (labelFromHost || item.labelId != separatorKind || (item.flags & 0x40) != 0) 
            {
                lineBuffer.setLength(0);

                if ((items[row].flags & 0x800) != 0) 
                {
                    lineBuffer.append('\u0087');
                    lineBuffer.append(" ");
                }

                if (labelFromHost) 
                    ScreenHost.appendText(items[row].labelId, lineBuffer);
                else 
                    GameDisplay.appendText(items[row].labelId, lineBuffer);
                

                if ((items[row].flags & 0x2) == 0) 
                    TextUtil.format(lineBuffer);
                

                if ((items[row].flags & 0x40) != 0) 
                {
                    StringBuffer centered = centerText(lineBuffer.toString());
                    lineBuffer.setLength(0);
                    lineBuffer.append((Object)centered);
                }
                // vycentrovany text polozky
                if ((item.flags & 0x8) != 0) 
                {
                    // Estimates the label width at 14 px per character and centres it. With a
                    // scrollbar shown, it moves 6 px further left.
                    int textX = lineBuffer.length()*14 >>1;                    
                    if (visibleRows == 0 || itemCount <= visibleRows)                     
                        textX = GameDisplay.centerX -textX;
                     else 
                        textX= GameDisplay.centerX-6 -textX; 
                    drawX = textX;                    
                } 
                 else 
                {
                    drawX = textLeft - GameDisplay.viewport[0];
                    boolean valueFromHost = (item.flags & 0x2000) != 0;

                    // The value column is drawn right-aligned at the right edge, 14 px further in
                    // when a scrollbar is shown.
                    if (valueFromHost || item.valueId != separatorKind || (item.flags & 0x10) != 0) 
                    {
                        if (visibleRows > 0 && itemCount > visibleRows) 
                            valueX -= 14;  
                        
                        if ((item.flags & 0x10) != 0) 
                        {
                            // Numeric input rows (0x10) move down 2 px and draw underscores under
                            // digitInput. The later headerHeight = drawY + 24 carries that 2 px to
                            // every row below.
                            drawY += 2;                            
                            String underscores = "_____________";
                            GameDisplay.drawColoredString(underscores.substring(0, maxDigits), valueX, drawY + 2, 9, 0, -1);                            
                        }

                        valueBuffer.setLength(0);

                        if ((item.flags & 0x10) != 0) 
                            valueBuffer.append((Object)digitInput);                          
                        else if (valueFromHost) 
                            ScreenHost.appendText(items[row].valueId, valueBuffer);                        
                        else 
                            GameDisplay.appendText(items[row].valueId, valueBuffer);                                               

                        if ((items[row].flags & 0x2) == 0) 
                            TextUtil.format(valueBuffer);
                        

                        GameDisplay.drawText(valueBuffer, valueX-2, drawY, 9);
                    }
                }

                // Vykresleni kurzoru
            	if (layoutType != 5 && layoutType != 7 && row == selectedIndex && (items[row].flags & 1) == 0)
            	{
            		// The pointer bounces with App.time. The 16x16 clipRect is centred on it, and
            		// drawMode is set so paint restores the full clip at the end. The label then
            		// moves 6 px right, out of the pointer's way.
            		int pointerX = drawX+GameDisplay.bounceOffsets[(App.time/100)%4]  ;  	
            		drawMode = modeClipped; 
                    clipRect[0] = GameDisplay.viewport[0] + drawX -8;
                    clipRect[1] = viewTop + drawY + 12 -8;
                    clipRect[2] = 16;
                    clipRect[3] = 16;
                    drawPointer(pointerX , drawY + 12, 40); //kurzor
                    drawX+=6; // posun textu za kurzor
            	}
            	GameDisplay.drawText(lineBuffer, drawX, drawY, 0);
                // A disabled row is overdrawn with one filler character per label character,
                // covering the label at the same position.
                if ((items[row].flags & 0x4) != 0) 
                {
                    int labelLength = lineBuffer.length();
                    lineBuffer.setLength(0);
                    for (int cIdx = 0; cIdx < labelLength; ++cIdx) 
                        lineBuffer.append('\u0089');
                    
                    GameDisplay.drawText(lineBuffer, drawX, drawY, 0);
                }
            }
            // The next row starts 24 px below this one, plus the 2 px shift of an input row.
            headerHeight = drawY + 24;
            if (visibleRows != 0 && row == scrollOffset + visibleRows - 1) 
                break;
        }
        
        if (infoMode)
        { 
            lineBuffer.setLength(0);
            GameDisplay.clearArgs();
            GameDisplay.addArg(GameState.gold);
            GameDisplay.loadText(0, 163, lineBuffer);
            TextUtil.format(lineBuffer);
            // Gold amount through text 163, centred 61 px above the bottom of the menu area.
            GameDisplay.drawText(lineBuffer, GameDisplay.viewport[2] / 2, -GameDisplay.viewport[1] + GameDisplay.menuArea[3] - 48 - 3 - 10, 18);
        }
        // popis vybrane polozky pod carou
        if (hasSubText) 
        {
            int subLeft = 1 - GameDisplay.viewport[0];
            // The help text goes under a rule drawn 1 px below this line, 62 px above the menu
            // bottom, and comes from the highlighted row's appendHelp.
            int subBottom = -viewTop + GameDisplay.menuArea[3] - 48 - 4 - 10;
            
            GameDisplay.setColor(0xFF000000);
            GameDisplay.drawLine(-GameDisplay.viewport[0]          , subBottom+1, GameDisplay.menuArea[2], subBottom + 1);           
        	ScreenHost.textBuffer.setLength(0);
            highlightedItem.appendHelp(ScreenHost.textBuffer);            
            GameDisplay.drawText(ScreenHost.textBuffer , subLeft , subBottom + 4 , 0);
        }
        if (drawMode == modeClipped) 
            GameDisplay.graphics.setClip(GameDisplay.clipArea[0], GameDisplay.clipArea[1], GameDisplay.clipArea[2], GameDisplay.clipArea[3]);
    }

    /**
     * Rozdeli text na radky podle '|' a vytvori MenuItem.
     */
    public static final void loadItems(int from, StringBuffer src) 
    {
    	// Wraps src to menuLineWidth and makes one row from each '|'-separated part, starting at
    	// index from. Labels are stored through ScreenHost.addText. Flags 4098 are 0x1000 and 0x2,
    	// a host label without formatting, with no value or help.
    	itemCount = from;        
    	GameDisplay.wrapBuffer.setLength(0);        
        TextUtil.wrap(src, GameDisplay.menuLineWidth, GameDisplay.wrapBuffer);
        String txt = GameDisplay.wrapBuffer.toString();
        int idx = 0;
        int next = 0;
        while ((next = txt.indexOf('|', idx)) >= 0) 
        {
            items[from++].set(ScreenHost.addText(txt.substring(idx, next)), separatorKind, 4098, 0, separatorKind);
            idx = next + 1;
        }
        next = txt.length();
        // The part after the last '|' always becomes a row, so n separators give n + 1 rows.
        // Example: from 2 and "a|b" fill rows 2 and 3 and set itemCount to 4.
        items[from++].set(ScreenHost.addText(txt.substring(idx, next)), separatorKind, 4096 + 2, 0, separatorKind);
        itemCount = from;
    }

    public static final void drawPointer(int x, int y, int anchor) 
    {
    	GameDisplay.drawImage(GameDisplay.pointer, x, y, anchor);
    }

    /**
     * Keeps one zero of a leading zero run, then trims and parses. "007" becomes "07", which gives
     * 7, and "000" becomes "0". Empty input or text that will not parse gives 0. Spaces before the
     * digits skip the zero step, and trim removes them.
     */
    public static final int parseNumber(String s) 
    {
        if (s.length() == 0) return 0;
        // strip leading zeros
        if (s.charAt(0) == '0') 
        {
            int i = 1;
            while (i < s.length() && s.charAt(i) == '0') i++;
            s = s.substring(i - 1);
        }
        try 
        {
            return Integer.parseInt(s.trim());
        } 
        catch (NumberFormatException e) 
        {
            return 0;
        }
    }
    /**
     * Lets GameState rebuild its menu content; setScreen calls it when returning to screen 0 while
     * the display state is 2.
     */
    public static final void refreshMenu()
    {
    	GameState.rebuildMenu();
    }
}

/*
 * Runs the mod's settings editor as a screen that paints its own panel in fixed design units and
 * hit-tests clicks in the same units. ResponsiveLayout scales and offsets the panel, and clicks
 * are converted back through it. Every edit replaces a working ModSettings copy, pending, with a
 * sanitized copy, and QuavoliaClient.sendSettings receives it only when Apply is clicked with edit
 * rights. Four pages are chosen by an index; the targets page lists block families gathered once
 * from the block registry at class load, filtered by category tab or by a search EditBox. Drawing
 * and hit-testing repeat the same rectangles, so layout changes must touch both.
 */
package dev.quavolia.client;

import dev.quavolia.client.ui.StoneFrameRenderer;
import dev.quavolia.core.BlockFamilies;
import dev.quavolia.core.ModSettings;
import dev.quavolia.core.ResponsiveLayout;
import dev.quavolia.core.SmoothScroll;
import dev.quavolia.core.TargetSearch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockItemTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3x2fStack;

/**
 * Page, scroll offsets, drag flags and search text live in fields, so they survive init being
 * rerun on resize while the EditBox itself is recreated each time.
 */
public final class QuavoliaSettingsScreen extends Screen {
    private static final int CLOSE_BUTTON_SIZE = 28;
    /**
     * Colours are packed ARGB ints; mixColor interpolates each of the four bytes separately, so
     * alpha blends along with the colour channels.
     */
    private static final int INK = 0x680A0D11;
    private static final int PANEL = 0xC80A0D11;
    private static final int HEADER = 0xFF171B20;
    private static final int HEADER_RIM = 0xFF858D96;
    private static final int HEADER_EDGE = 0xFF343A42;
    private static final int HEADER_PLAQUE = 0xFF242A31;
    private static final int HEADER_INSET = 0xFF0F1318;
    private static final int CARD = 0xFF171B20;
    private static final int CARD_HOVER = 0xFF22282F;
    private static final int ACCENT = 0xFFA8AFB7;
    private static final int ACCENT_BRIGHT = 0xFFD3D8DE;
    private static final int EDGE = 0xFF737B84;
    private static final int MUTED = 0xFFA7AEB6;
    private static final int WHITE = 0xFFE7EAEE;
    private static final int FRAME_INNER = 0xFF252B32;
    private static final int FRAME_HIGHLIGHT = 0xFF929AA3;
    private static final int FRAME_SHADOW = 0xFF07090C;
    /**
     * The target grid has three columns of 42-unit cards with 4 units between rows, giving the
     * 46-unit row stride that scrolling, hit-testing and the visible-row window all divide by.
     */
    private static final int TARGET_COLUMNS = 3;
    private static final int TARGET_CARD_HEIGHT = 42;
    private static final int TARGET_ROW_GAP = 4;
    private static final int TARGET_ROW_STRIDE = TARGET_CARD_HEIGHT + TARGET_ROW_GAP;
    /**
     * The 143-unit view shows about three rows at once, since 143 / 46 is roughly 3.1; the
     * scrollbar sits to the right of it.
     */
    private static final int TARGET_VIEW_TOP = 146;
    private static final int TARGET_VIEW_HEIGHT = 143;
    private static final int TARGET_SCROLLBAR_WIDTH = 9;
    /**
     * The search frame sits at design y 112 and is 30 tall; the text field starts 10 lower and is
     * inset 27 on the left, clear of the magnifier, and 25 on the right, clear of the clear
     * button. init and mouseClicked both derive the field rectangle from these values.
     */
    private static final int TARGET_SEARCH_TOP = 112;
    private static final int TARGET_SEARCH_HEIGHT = 30;
    private static final int TARGET_SEARCH_TEXT_TOP = 10;
    private static final int TARGET_SEARCH_MAX_WIDTH = 340;
    private static final int TARGET_SEARCH_FIELD_INSET = 27;
    private static final int TARGET_SEARCH_FIELD_RIGHT_INSET = 25;
    private static final int SEARCH_BACKGROUND = 0xFF18212B;
    private static final int SEARCH_BACKGROUND_HOVER = 0xFF1D2935;
    private static final int SEARCH_RIM = 0xFF718090;
    private static final int SEARCH_RIM_FOCUS = 0xFFB7C5D3;
    private static final int SEARCH_TEXT = 0xFFC4D0DC;
    /**
     * Tags in the "c" and "forge" namespaces are built here so that isOre and isLog also catch
     * blocks that are not in the vanilla tags.
     */
    private static final TagKey<Block> COMMON_ORES =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));
    private static final TagKey<Block> FORGE_ORES =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("forge", "ores"));
    private static final TagKey<Block> COMMON_LOGS =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "logs"));
    private static final TagKey<Block> FORGE_LOGS =
            TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("forge", "logs"));
    /**
     * Built once when the class loads by walking the block registry; every category maps to an
     * immutable, name-sorted list, which may be empty.
     */
    private static final Map<BlockFamilies.Category, List<TargetFamily>> TARGETS = discoverTargets();
    /**
     * Must stay after TARGETS: static fields initialize in textual order, and allTargets reads
     * TARGETS, which would still be null if this line came first.
     */
    private static final List<TargetFamily> ALL_TARGETS = allTargets();

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;
    /**
     * Animated knob positions from 0 to 1, keyed by each toggle's title translation key;
     * animateToggle moves them a fraction of the way toward the current boolean on each frame.
     */
    private final Map<String, Float> togglePositions = new HashMap<>();

    /**
     * Working copy edited by this screen; clicks and drags replace it with new sanitized instances
     * rather than changing it.
     */
    private ModSettings pending;
    /**
     * Index of the visible page, 0 to 3, set only by the four nav clicks; rendering treats any
     * value other than 0, 1 or 2 as the range page.
     */
    private int page;
    private BlockFamilies.Category targetCategory = BlockFamilies.Category.ORES;
    /**
     * Slider grabbed by the last left press, or null; mouseDragged updates only this slider, and
     * mouseReleased clears it.
     */
    private Slider draggingSlider;
    private boolean draggingTargetScrollbar;
    /**
     * targetScrollOffset is where the list should end up; targetDisplayOffset eases toward it each
     * frame and is what cards, hit tests and the thumb use. Both are in design units and reset to
     * 0 whenever the query or category changes.
     */
    private double targetScrollOffset;
    private double targetDisplayOffset;
    /**
     * Distance from the thumb's top edge to the pointer when a drag began, so the thumb does not
     * jump under the cursor.
     */
    private double targetScrollbarGrabOffset;
    /**
     * Mirrors the EditBox value through its responder and is kept in a field so the text survives
     * init recreating the box.
     */
    private String targetSearch = "";
    /**
     * True while the normalized query is non-empty; results then span all categories and each card
     * shows its category.
     */
    private boolean targetSearchActive;
    /**
     * Set when a click should leave the search box focused; init reads it so that focus survives
     * the field being rebuilt.
     */
    private boolean targetSearchFocusRequested;
    /**
     * Cached result of refreshFilteredTargets together with its count of enabled families; drawing
     * and hit-testing read only these, so they must be refreshed after pending or the query
     * changes.
     */
    private List<TargetFamily> filteredTargets = List.of();
    private int filteredEnabledCount;
    private EditBox targetSearchField;
    /**
     * Time of the previous frame, used to cap elapsed time and derive per-frame animation steps.
     */
    private long lastAnimationTimeMs;
    /**
     * Focus and hover glow amounts for the search frame, 0 to 1, eased each frame in
     * drawTargetSearch.
     */
    private float targetSearchFocusAmount;
    private float targetSearchHoverAmount;

    /**
     * Seeds pending from the client's current settings and sets each toggle knob to its resting
     * position. It also starts the frame clock, so the first elapsed time is near zero.
     */
    public QuavoliaSettingsScreen(Screen parent) {
        super(Component.translatable("screen.quavolia.title"));
        this.parent = parent;
        this.pending = ClientSettingsState.settings();
        togglePositions.put("screen.quavolia.veins", pending.veinMining() ? 1F : 0F);
        togglePositions.put("screen.quavolia.trees", pending.treeFelling() ? 1F : 0F);
        togglePositions.put("screen.quavolia.sneak", pending.requireSneaking() ? 1F : 0F);
        togglePositions.put("screen.quavolia.feedback", pending.actionFeedback() ? 1F : 0F);
        lastAnimationTimeMs = System.currentTimeMillis();
    }

    /**
     * Runs when the screen opens and again on each resize, recreating the search EditBox in screen
     * coordinates. Because the panel is drawn scaled, the field's position and size come from
     * ResponsiveLayout conversions of the design rectangle. With a body width of 516, the search
     * width is 340 and searchX is 186 + (516 − 340) / 2 = 274. The text area then starts at design
     * x 301 and is 340 − 27 − 25 = 288 wide before scaling.
     */
    @Override
    protected void init() {
        // Read before the field is replaced: whether the old box had focus, or a click had asked
        // for it.
        boolean restoreSearchFocus =
                targetSearchFocusRequested || targetSearchField != null && targetSearchField.isFocused();
        ResponsiveLayout layout = responsiveLayout();
        // These literals repeat the body geometry that extractRenderState computes from navWidth
        // 164 + 22; mouseScrolled and mouseDragged use the same values.
        int bodyX = 186;
        int bodyWidth = 516;
        int searchWidth = targetSearchWidth(bodyWidth);
        int searchX = bodyX + (bodyWidth - searchWidth) / 2;
        int fieldY = layout.toScreenY(TARGET_SEARCH_TOP + TARGET_SEARCH_TEXT_TOP);
        // The floors keep the box at least 9 tall and 1 wide when the layout scales down strongly.
        int fieldHeight = Math.max(9, layout.scaleLength(20));
        int fieldWidth = Math.max(1, layout.scaleLength(searchWidth - TARGET_SEARCH_FIELD_INSET
                - TARGET_SEARCH_FIELD_RIGHT_INSET));
        targetSearchField = new EditBox(
                font,
                layout.toScreenX(searchX + TARGET_SEARCH_FIELD_INSET),
                fieldY,
                fieldWidth,
                fieldHeight,
                Component.empty());
        targetSearchField.setMaxLength(64);
        // The border is off because drawTargetSearch paints its own rounded frame and magnifier
        // behind the box.
        targetSearchField.setBordered(false);
        targetSearchField.setTextColor(WHITE);
        targetSearchField.setTextColorUneditable(MUTED);
        targetSearchField.setHint(Component.empty());
        targetSearchField.setValue(targetSearch);
        // Every change of value resets both scroll offsets and refilters, including the setValue
        // calls made by the clear button and by tab switches. This stops an old offset from
        // pointing past a shorter list.
        targetSearchField.setResponder(value -> {
            targetSearch = value;
            targetScrollOffset = 0D;
            targetDisplayOffset = 0D;
            refreshFilteredTargets();
        });
        // Hidden off the targets page; extractRenderState reapplies this each frame because clicks
        // change page without rerunning init.
        targetSearchField.visible = page == 1;
        addRenderableWidget(targetSearchField);
        // Focus is handed back only on the targets page, both to the screen and to the box itself.
        if (restoreSearchFocus && page == 1) {
            setFocused(targetSearchField);
            targetSearchField.setFocused(true);
        }
        // Builds the initial list for the current category and query.
        refreshFilteredTargets();
    }

    /**
     * Computed fresh from the current screen size on each frame and mouse event rather than
     * cached.
     */
    private ResponsiveLayout responsiveLayout() {
        return ResponsiveLayout.calculate(width, height);
    }

    /**
     * Returning false keeps the game running behind the screen.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Left empty so the default screen background is not drawn; drawBackdrop paints the
     * full-screen tint instead.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Draws one frame: the backdrop in screen space, then everything else under a pose scaled to
     * design units, with content chosen by page. The mouse position is converted to design units
     * once and passed to every draw helper for hover checks. Elapsed time is capped to 0–50 ms,
     * and the toggle step is 1 − e^(−elapsed/90). A 16 ms frame therefore moves toggles about 16%
     * of the remaining way, and a stalled frame moves them at most about 43%.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        drawBackdrop(context);

        ResponsiveLayout layout = responsiveLayout();
        Matrix3x2fStack matrices = context.pose();
        matrices.pushMatrix();
        // Translate and then scale, so a design point (dx, dy) lands at origin + d·scale on
        // screen.
        matrices.translate((float) layout.originX(), (float) layout.originY());
        matrices.scale((float) layout.scale(), (float) layout.scale());

        int panelWidth = ResponsiveLayout.DESIGN_WIDTH;
        int panelHeight = ResponsiveLayout.DESIGN_HEIGHT;
        int x = 0;
        int y = 0;
        int navWidth = 164;
        int bodyX = x + navWidth + 22;
        int bodyWidth = panelWidth - navWidth - 40;
        // Flooring keeps hover tests on integer rectangles in agreement with the click tests,
        // which pass unfloored doubles to the same half-open inside check.
        int designMouseX = (int) Math.floor(layout.toDesignX(mouseX));
        int designMouseY = (int) Math.floor(layout.toDesignY(mouseY));
        long animationTime = System.currentTimeMillis();
        // Clamped so that a long pause, or a clock that moves backwards, cannot make animations
        // jump.
        long animationElapsed = Math.min(50, Math.max(0, animationTime - lastAnimationTimeMs));
        float animationStep = 1F - (float) Math.exp(-animationElapsed / 90.0);
        lastAnimationTimeMs = animationTime;
        if (targetSearchField != null) {
            targetSearchField.visible = page == 1;
        }

        // Drop shadow offset 4 right and 5 down, drawn before the panel so that only the offset
        // strip stays visible.
        context.fill(x + 4, y + 5, x + panelWidth + 4, y + panelHeight + 5, 0x88000000);
        context.fill(x, y, x + panelWidth, y + panelHeight, PANEL);
        drawHeader(context, x, y, panelWidth);
        drawSidebarDivider(context, x + navWidth, y + 53, y + panelHeight - 64);
        // Title and subtitle are centred 21 units left of the panel middle, away from the close
        // button at the right.
        int titleCenter = x + panelWidth / 2 - 21;
        drawCenteredScaledStrong(
                context,
                Component.translatable("screen.quavolia.title"),
                titleCenter,
                y + 14,
                1.4F,
                WHITE);
        drawCentered(
                context,
                Component.translatable("screen.quavolia.subtitle"),
                titleCenter,
                y + 33,
                MUTED);
        drawCloseButton(context, x + panelWidth - 44, y + 12, designMouseX, designMouseY);
        drawNav(context, x, y, navWidth, designMouseX, designMouseY);

        // The targets page has its own search header instead of a heading and server note.
        if (page != 1) {
            String headingKey = switch (page) {
                case 0 -> "screen.quavolia.harvest_heading";
                case 2 -> "screen.quavolia.limits_heading";
                default -> "screen.quavolia.range_heading";
            };
            drawStrongText(context, Component.translatable(headingKey), bodyX, y + 71, ACCENT);
            drawText(context, Component.translatable("screen.quavolia.server_note"), bodyX, y + 87, MUTED);
        }

        if (page == 0) {
            drawToggle(context, bodyX, y + 116, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.veins", "screen.quavolia.veins_hint",
                    Items.IRON_PICKAXE.getDefaultInstance(), pending.veinMining(), animationStep);
            drawToggle(context, bodyX, y + 178, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.trees", "screen.quavolia.trees_hint",
                    Items.OAK_LOG.getDefaultInstance(), pending.treeFelling(), animationStep);
        } else if (page == 1) {
            drawTargetSearch(context, bodyX, y + 112, bodyWidth, designMouseX, designMouseY, animationElapsed);
            drawTargets(context, bodyX, y, bodyWidth, designMouseX, designMouseY, animationElapsed);
        } else if (page == 2) {
            drawToggle(context, bodyX, y + 107, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.sneak", "screen.quavolia.sneak_hint",
                    Items.SHIELD.getDefaultInstance(), pending.requireSneaking(), animationStep);
            drawToggle(context, bodyX, y + 162, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.feedback", "screen.quavolia.feedback_hint",
                    Items.BELL.getDefaultInstance(), pending.actionFeedback(), animationStep);
            drawSlider(context, bodyX, y + 231, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.ore_cap", pending.maxOreBlocks(), 1, 64);
            drawSlider(context, bodyX, y + 284, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.tree_cap", pending.maxTreeLogs(), 1, ModSettings.MAX_TREE_LOGS);
        } else {
            drawSlider(context, bodyX, y + 110, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.ore_horizontal", pending.oreHorizontalRadius(), 1, 16);
            drawSlider(context, bodyX, y + 161, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.ore_vertical", pending.oreVerticalRadius(), 1, 12);
            drawSlider(context, bodyX, y + 212, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.tree_horizontal", pending.treeHorizontalRadius(), 1, 12);
            drawSlider(context, bodyX, y + 263, bodyWidth, designMouseX, designMouseY,
                    "screen.quavolia.tree_vertical", pending.treeVerticalRadius(), 1,
                    ModSettings.MAX_TREE_VERTICAL_RADIUS);
        }

        drawFooter(context, x, y, panelWidth, panelHeight, designMouseX, designMouseY);
        // The frame is drawn last so it overlays the edges of the footer and the page content.
        StoneFrameRenderer.draw(context, x, y, panelWidth, panelHeight);
        matrices.popMatrix();

        // Called after popMatrix so vanilla widgets, which init placed in screen coordinates, are
        // not scaled a second time.
        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    /**
     * Draws the category tabs, the scrolled card grid, its scrollbar and a summary line. Before
     * drawing, both offsets are passed through SmoothScroll.clamp with the maximum for the current
     * list. The display offset is then eased toward the target offset using the frame's elapsed
     * milliseconds.
     */
    private void drawTargets(
            GuiGraphicsExtractor context, int x, int y, int width, int mouseX, int mouseY, long animationElapsed) {
        int firstTabY = y + 65;
        int tabGap = 6;
        // With width 516, the first row holds three 168-wide tabs, (516 − 12) / 3, and the second
        // row two 255-wide tabs, (516 − 6) / 2; targetTabAt repeats this arithmetic. The first
        // three enum constants in declaration order fill the first row, and the fourth and fifth
        // fill the second.
        int tabWidth = (width - tabGap * 2) / 3;
        for (int index = 0; index < 3; index++) {
            BlockFamilies.Category category = BlockFamilies.Category.values()[index];
            drawTargetTab(context,
                    category,
                    x + index * (tabWidth + tabGap),
                    firstTabY,
                    tabWidth,
                    22,
                    mouseX,
                    mouseY);
        }

        int secondTabY = firstTabY + 24;
        int secondTabWidth = (width - tabGap) / 2;
        for (int index = 0; index < 2; index++) {
            BlockFamilies.Category category = BlockFamilies.Category.values()[index + 3];
            drawTargetTab(context,
                    category,
                    x + index * (secondTabWidth + tabGap),
                    secondTabY,
                    secondTabWidth,
                    22,
                    mouseX,
                    mouseY);
        }

        int viewX = x;
        int viewY = y + TARGET_VIEW_TOP;
        // 516 − 9 − 4 = 503 wide, leaving 4 units between the cards and the scrollbar.
        int viewWidth = width - TARGET_SCROLLBAR_WIDTH - 4;
        int viewBottom = viewY + TARGET_VIEW_HEIGHT;
        List<TargetFamily> targets = filteredTargets;
        double maxOffset = targetMaxScroll(targets.size());
        targetScrollOffset = SmoothScroll.clamp(targetScrollOffset, maxOffset);
        targetDisplayOffset = SmoothScroll.clamp(targetDisplayOffset, maxOffset);
        targetDisplayOffset = SmoothScroll.approach(
                targetDisplayOffset,
                targetScrollOffset,
                animationElapsed,
                72.0);
        context.fill(viewX, viewY, viewX + viewWidth, viewBottom, 0x4A080B0F);

        int cardGap = 6;
        // (503 − 12) / 3 truncates to 163 per card, so each column is 169 units from the next.
        int cardWidth = (viewWidth - cardGap * 2) / TARGET_COLUMNS;
        // The scissor clips the partly scrolled first and last rows to the view rectangle.
        context.enableScissor(viewX, viewY, viewX + viewWidth, viewBottom);
        if (targets.isEmpty()) {
            drawCentered(
                    context,
                    Component.translatable("screen.quavolia.search_empty"),
                    viewX + viewWidth / 2,
                    viewY + TARGET_VIEW_HEIGHT / 2 - 4,
                    MUTED);
        } else {
            // Only rows that can reach the view are drawn. With a display offset of 50, the first
            // row is floor(50 / 46) = 1 and the row count is ceil((143 + 50 mod 46) / 46) =
            // ceil(147 / 46) = 4. Indices 3 to 14 are drawn, capped at the list size. Row 1 starts
            // at viewY + 46 − 50 = viewY − 4, partly hidden by the scissor.
            int firstRow = Math.max(0,
                    (int) Math.floor(targetDisplayOffset / TARGET_ROW_STRIDE));
            int rowsVisible = (int) Math.ceil((TARGET_VIEW_HEIGHT + targetDisplayOffset % TARGET_ROW_STRIDE)
                    / TARGET_ROW_STRIDE);
            int firstIndex = firstRow * TARGET_COLUMNS;
            int endIndex = Math.min(targets.size(), (firstRow + rowsVisible) * TARGET_COLUMNS);
            for (int index = firstIndex; index < endIndex; index++) {
                int row = index / TARGET_COLUMNS;
                int column = index % TARGET_COLUMNS;
                int cardX = x + column * (cardWidth + cardGap);
                int cardY = viewY + row * TARGET_ROW_STRIDE - (int) Math.round(targetDisplayOffset);
                drawTargetCard(context,
                        targets.get(index),
                        cardX,
                        cardY,
                        cardWidth,
                        TARGET_CARD_HEIGHT,
                        mouseX,
                        mouseY);
            }
        }
        context.disableScissor();
        drawTargetScrollbar(
                context,
                x + width - TARGET_SCROLLBAR_WIDTH,
                viewY,
                TARGET_SCROLLBAR_WIDTH,
                TARGET_VIEW_HEIGHT,
                targets.size(),
                targetDisplayOffset,
                maxOffset);

        // While searching, the total is the filtered count across all categories; otherwise it is
        // the whole category list, and the plain summary also receives the filtered count as a
        // third argument.
        boolean searching = targetSearchActive;
        int enabled = filteredEnabledCount;
        int total = searching
                ? targets.size()
                : TARGETS.getOrDefault(targetCategory, List.of()).size();
        Component summary = searching
                ? Component.translatable("screen.quavolia.targets_search_summary", enabled, total)
                : Component.translatable("screen.quavolia.targets_summary", enabled, total, targets.size());
        // Truncated to the body width minus 4 so that long translations stay on one line.
        drawText(
                context,
                Component.literal(font.plainSubstrByWidth(summary.getString(), width - 4)),
                x + 2,
                y + 296,
                MUTED);
    }

    /**
     * Paints the rounded frame behind the EditBox, a magnifier glyph, a centred placeholder and a
     * clear button. Focus and hover glow are eased separately with SmoothScroll.approach using the
     * frame's elapsed time. They are then blended into the background and rim colours, so quick
     * pointer moves fade instead of flickering.
     */
    private void drawTargetSearch(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY,
            long animationElapsed) {
        int frameWidth = targetSearchWidth(width);
        int frameX = x + (width - frameWidth) / 2;
        boolean focused = targetSearchField != null && targetSearchField.isFocused();
        boolean hovered = inside(mouseX, mouseY, frameX, y, frameWidth, TARGET_SEARCH_HEIGHT);
        targetSearchFocusAmount = (float) SmoothScroll.approach(
                targetSearchFocusAmount,
                focused ? 1D : 0D,
                animationElapsed,
                105.0);
        targetSearchHoverAmount = (float) SmoothScroll.approach(
                targetSearchHoverAmount,
                hovered ? 1D : 0D,
                animationElapsed,
                90.0);
        // The weights peak at 0.58 + 0.35 = 0.93 for the background and 0.72 + 0.20 = 0.92 for the
        // rim, so even focused and hovered the colours stop short of the full hover and focus
        // colours.
        int background = mixColor(
                SEARCH_BACKGROUND,
                SEARCH_BACKGROUND_HOVER,
                targetSearchFocusAmount * 0.58F + targetSearchHoverAmount * 0.35F);
        int rim = mixColor(
                SEARCH_RIM,
                SEARCH_RIM_FOCUS,
                targetSearchFocusAmount * 0.72F + targetSearchHoverAmount * 0.20F);
        drawRoundedSearchFrame(context, frameX, y, frameWidth, TARGET_SEARCH_HEIGHT, background, rim);

        // The magnifier is built from rectangles: ring sides in SEARCH_TEXT and a two-step
        // diagonal handle in ACCENT.
        int iconX = frameX + 10;
        int iconY = y + TARGET_SEARCH_TEXT_TOP;
        context.fill(iconX + 2, iconY, iconX + 7, iconY + 1, SEARCH_TEXT);
        context.fill(iconX, iconY + 2, iconX + 1, iconY + 6, SEARCH_TEXT);
        context.fill(iconX + 8, iconY + 2, iconX + 9, iconY + 6, SEARCH_TEXT);
        context.fill(iconX + 2, iconY + 7, iconX + 7, iconY + 8, SEARCH_TEXT);
        context.fill(iconX + 7, iconY + 7, iconX + 9, iconY + 9, ACCENT);
        context.fill(iconX + 9, iconY + 9, iconX + 11, iconY + 11, ACCENT);

        // The placeholder hides once the box is focused, so it does not sit under the caret; it is
        // trimmed to frameWidth − 54 to clear the icon and clear-button areas.
        if (targetSearch.isEmpty() && !focused) {
            Component placeholder = Component.translatable("screen.quavolia.search_placeholder");
            String fitted = font.plainSubstrByWidth(placeholder.getString(), frameWidth - 54);
            drawCentered(context, Component.literal(fitted), frameX + frameWidth / 2, y + 10, SEARCH_TEXT);
        }

        // The clear button appears only when there is text; its rectangle, 22 in from the frame's
        // right, 7 down and 16 square, is repeated in mouseClicked's hit test.
        if (!targetSearch.isEmpty()) {
            int clearX = frameX + frameWidth - 22;
            int clearY = y + 7;
            boolean clearHover = inside(mouseX, mouseY, clearX, clearY, 16, 16);
            drawFramedCard(context,
                    clearX,
                    clearY,
                    16,
                    16,
                    clearHover ? 0xFF343B43 : CARD_HOVER,
                    clearHover ? ACCENT_BRIGHT : 0xFF59616A);
            drawCentered(
                    context,
                    Component.literal("×"),
                    clearX + 8,
                    clearY + 3,
                    clearHover ? WHITE : MUTED);
        }
    }

    /**
     * Frame width is contentWidth minus 16, floored at 180 and capped at 340. A 516-wide body
     * gives min(340, 500) = 340; a 150-wide body would still get 180.
     */
    private static int targetSearchWidth(int contentWidth) {
        return Math.min(TARGET_SEARCH_MAX_WIDTH, Math.max(180, contentWidth - 16));
    }

    /**
     * Draws five rim strips that narrow toward the top and bottom, then five background strips
     * inset one unit further, leaving a one-unit rim with two-step corners. The background must
     * come second because it overwrites the rim's interior.
     */
    private static void drawRoundedSearchFrame(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int width,
            int height,
            int background,
            int rim) {
        context.fill(x + 4, y, x + width - 4, y + 1, rim);
        context.fill(x + 2, y + 1, x + width - 2, y + 2, rim);
        context.fill(x + 1, y + 2, x + width - 1, y + height - 2, rim);
        context.fill(x + 2, y + height - 2, x + width - 2, y + height - 1, rim);
        context.fill(x + 4, y + height - 1, x + width - 4, y + height, rim);

        context.fill(x + 5, y, x + width - 5, y + 1, background);
        context.fill(x + 3, y + 1, x + width - 3, y + 2, background);
        context.fill(x + 2, y + 2, x + width - 2, y + height - 2, background);
        context.fill(x + 3, y + height - 2, x + width - 3, y + height - 1, background);
        context.fill(x + 5, y + height - 1, x + width - 5, y + height, background);
    }

    /**
     * Selection wins over hover for fill and outline, so the active tab keeps its colour under the
     * pointer; labels are drawn at 0.95 scale.
     */
    private void drawTargetTab(
            GuiGraphicsExtractor context,
            BlockFamilies.Category category,
            int x,
            int y,
            int width,
            int height,
            int mouseX,
            int mouseY) {
        boolean selected = targetCategory == category;
        boolean hover = inside(mouseX, mouseY, x, y, width, height);
        int fill = selected ? 0xFF22272D : hover ? 0xFF22282F : 0xFF10151A;
        drawFramedCard(context, x, y, width, height, fill, selected ? ACCENT : 0xFF4D545C);
        Component label = Component.translatable(categoryTranslation(category));
        drawCenteredScaled(context, label, x + width / 2, y + 6, 0.95F, selected ? WHITE : MUTED);
    }

    /**
     * Draws one family card; its enabled state is read from pending each frame, so a click shows
     * at once. The label is cut to width − 88, leaving 44 units for the icon on the left and 38
     * plus padding for the on/off badge. With a search active, a second line names the card's
     * category, since results mix categories. Without edit rights, a translucent layer covers the
     * card, and mouseClicked ignores card clicks.
     */
    private void drawTargetCard(
            GuiGraphicsExtractor context,
            TargetFamily target,
            int x,
            int y,
            int width,
            int height,
            int mouseX,
            int mouseY) {
        boolean enabled = targetEnabled(target);
        boolean hover = inside(mouseX, mouseY, x, y, width, height);
        int fill = enabled
                ? hover ? 0xFF22282F : CARD
                : hover ? 0xFF20262C : 0xFF10151A;
        int outline = enabled
                ? hover ? ACCENT_BRIGHT : 0xFF626A73
                : hover ? EDGE : 0xFF3F464E;
        drawFramedCard(context, x, y, width, height, fill, outline);
        if (enabled) {
            context.fill(x + 2, y + 10, x + 4, y + height - 9, ACCENT);
        }
        drawScaledItem(context, target.iconStack(), x + 6, y + 5, 2F);

        String label = font.plainSubstrByWidth(target.name(), width - 88);
        drawText(context, Component.literal(label), x + 44, y + 8, enabled ? WHITE : MUTED);
        if (targetSearchActive) {
            drawText(
                    context,
                    Component.translatable(categoryTranslation(target.category())),
                    x + 44,
                    y + 23,
                    MUTED);
        }

        int stateX = x + width - 38;
        drawFramedCard(context, stateX, y + 13, 32, 16,
                enabled ? 0xFF22272D : 0xFF0C1015,
                enabled ? 0xFF5F6770 : 0xFF3D444C);
        drawCentered(
                context,
                Component.translatable(enabled ? "screen.quavolia.state_on" : "screen.quavolia.state_off"),
                stateX + 16,
                y + 16,
                enabled ? ACCENT_BRIGHT : MUTED);

        if (!ClientSettingsState.canEdit()) {
            context.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0x440E0E0D);
        }
    }

    /**
     * When the list cannot scroll (maximum offset ≤ 0), the whole track gets a flat shade and no
     * thumb, and mouseClicked then ignores presses on the scrollbar. Otherwise the thumb's size
     * and position come from targetThumbHeight and targetThumbY using the displayed offset. The
     * outline brightens while the thumb is dragged.
     */
    private void drawTargetScrollbar(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int width,
            int height,
            int count,
            double offset,
            double maxOffset) {
        context.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF101419);
        if (maxOffset <= 0D) {
            context.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF292F36);
            return;
        }

        int thumbHeight = targetThumbHeight(count, height);
        int thumbY = targetThumbY(y, height, count, offset);
        drawFramedCard(context,
                x,
                thumbY,
                width,
                thumbHeight,
                0xFF434A52,
                draggingTargetScrollbar ? ACCENT_BRIGHT : 0xFF7C848D);
    }

    /**
     * Ore and log families use their own pending lookups, while the soil, stone and other
     * categories share one; toggleTarget must flip the matching set for the card to change.
     */
    private boolean targetEnabled(TargetFamily target) {
        return switch (target.category()) {
            case ORES -> pending.oreFamilyEnabled(target.key());
            case LOGS -> pending.woodFamilyEnabled(target.key());
            case SOIL, STONE, OTHER -> pending.extraFamilyEnabled(target.key());
        };
    }

    /**
     * The switch expression covers every constant, so a new category fails to compile here until
     * it is given a translation key.
     */
    private static String categoryTranslation(BlockFamilies.Category category) {
        return switch (category) {
            case ORES -> "screen.quavolia.target_ores";
            case LOGS -> "screen.quavolia.target_logs";
            case SOIL -> "screen.quavolia.target_soil";
            case STONE -> "screen.quavolia.target_stone";
            case OTHER -> "screen.quavolia.target_other";
        };
    }

    /**
     * Maximum scroll in design units for count cards in the three-column grid, computed by
     * SmoothScroll with the same card, gap and view sizes used for drawing; every scroll, drag and
     * thumb calculation goes through it.
     */
    private double targetMaxScroll(int count) {
        return SmoothScroll.maxOffset(
                count,
                TARGET_COLUMNS,
                TARGET_CARD_HEIGHT,
                TARGET_ROW_GAP,
                TARGET_VIEW_HEIGHT);
    }

    /**
     * Groups every registered block into families via BlockFamilies.target, keeping one icon block
     * per key within each category. When several blocks share a key, the lowest targetPriority
     * score wins, and blocks without an item get 100 added so any block with an item beats them.
     * Ties keep the block found first, because only a strictly lower score replaces the candidate.
     * Every accepted block's id and name join the family's search terms, including blocks that
     * lost the icon contest.
     */
    private static Map<BlockFamilies.Category, List<TargetFamily>> discoverTargets() {
        Map<BlockFamilies.Category, Map<String, Candidate>> candidates =
                new EnumMap<>(BlockFamilies.Category.class);
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            BlockState state = block.defaultBlockState();
            Optional<BlockFamilies.Target> target = BlockFamilies.target(
                    id.getNamespace(),
                    id.getPath(),
                    isLog(state),
                    isOre(state));
            if (target.isEmpty()) {
                continue;
            }

            BlockFamilies.Category category = target.get().category();
            // Soil, stone and other families only take plain full blocks without block entities.
            if (category != BlockFamilies.Category.SOIL
                    && category != BlockFamilies.Category.STONE
                    && category != BlockFamilies.Category.OTHER
                    || !state.hasBlockEntity()
                    && state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)) {
                Map<String, Candidate> categoryCandidates = candidates.computeIfAbsent(
                        category,
                        ignored -> new HashMap<>());
                // With a key such as "minecraft:iron", the path "iron_ore" scores 0 and
                // "deepslate_iron_ore" scores 2, so the plain ore becomes the icon.
                int priority = targetPriority(id.getPath(), target.get().key(), category)
                        + (block.asItem() == Items.AIR ? 100 : 0);
                Candidate candidate = categoryCandidates.get(target.get().key());
                if (candidate == null) {
                    candidate = new Candidate(block, priority);
                    categoryCandidates.put(target.get().key(), candidate);
                } else if (priority < candidate.priority) {
                    candidate.block = block;
                    candidate.priority = priority;
                }
                candidate.searchTerms.add(id.toString());
                candidate.searchTerms.add(block.getName().getString());
            }
        }

        // Every category gets an entry, even if its list is empty.
        Map<BlockFamilies.Category, List<TargetFamily>> result =
                new EnumMap<>(BlockFamilies.Category.class);
        for (BlockFamilies.Category category : BlockFamilies.Category.values()) {
            List<TargetFamily> familyList = new ArrayList<>();
            for (Map.Entry<String, Candidate> entry : candidates.getOrDefault(category, Map.of()).entrySet()) {
                Block icon = entry.getValue().block;
                String name = icon.getName().getString();
                // The search text joins all gathered terms plus the family key itself, so a query
                // can match the key, any member's id or any member's display name.
                String searchText = String.join(" ", entry.getValue().searchTerms) + " " + entry.getKey();
                // Families whose icon block has no item are shown with a stone icon instead.
                ItemStack iconStack = icon.asItem() == Items.AIR
                        ? Items.STONE.getDefaultInstance()
                        : icon.asItem().getDefaultInstance();
                familyList.add(new TargetFamily(category, entry.getKey(), iconStack, name, searchText));
            }
            // Sorted case-insensitively by display name, with the key breaking ties, so families
            // that share a name keep a fixed order.
            familyList.sort(Comparator
                    .comparing((TargetFamily target) -> target.name().toLowerCase(Locale.ROOT))
                    .thenComparing(TargetFamily::key));
            result.put(category, List.copyOf(familyList));
        }
        // allTargets walks the enum values, so its order does not depend on this map's iteration
        // order.
        return Map.copyOf(result);
    }

    /**
     * True for blocks in any of the vanilla per-material ore tags or in the "c" or "forge" ores
     * tags; the result is passed to BlockFamilies.target as a hint alongside the id.
     */
    private static boolean isOre(BlockState state) {
        return state.is(BlockItemTags.COAL_ORES.block())
                || state.is(BlockItemTags.COPPER_ORES.block())
                || state.is(BlockItemTags.DIAMOND_ORES.block())
                || state.is(BlockItemTags.EMERALD_ORES.block())
                || state.is(BlockItemTags.GOLD_ORES.block())
                || state.is(BlockItemTags.IRON_ORES.block())
                || state.is(BlockItemTags.LAPIS_ORES.block())
                || state.is(BlockItemTags.REDSTONE_ORES.block())
                || state.is(COMMON_ORES)
                || state.is(FORGE_ORES);
    }

    /**
     * True for blocks in the vanilla logs tag or the "c" or "forge" logs tags.
     */
    private static boolean isLog(BlockState state) {
        return state.is(BlockTags.LOGS) || state.is(COMMON_LOGS) || state.is(FORGE_LOGS);
    }

    /**
     * Concatenates the category lists in enum declaration order, so search results show one
     * category's families, alphabetically, before the next category's.
     */
    private static List<TargetFamily> allTargets() {
        List<TargetFamily> all = new ArrayList<>();
        for (BlockFamilies.Category category : BlockFamilies.Category.values()) {
            all.addAll(TARGETS.getOrDefault(category, List.of()));
        }
        return List.copyOf(all);
    }

    /**
     * Scores a block as an icon candidate for its family; lower is better. The family path is the
     * key after its first colon, or the whole key when there is none. Stripped variants score 4.
     * For logs, with family path "oak", "oak_log" scores 0, "oak_wood" 1 and any other log 2. Ore
     * paths equal to "<family>_ore" or the bare family path score 0. Everything else scores 1, or
     * 2 when the path starts with "deepslate_".
     */
    private static int targetPriority(String path, String family, BlockFamilies.Category category) {
        String familyPath = family.substring(family.indexOf(':') + 1);
        if (path.startsWith("stripped_")) {
            return 4;
        }
        if (category == BlockFamilies.Category.LOGS) {
            if (path.equals(familyPath + "_log") || path.equals(familyPath + "_stem")) {
                return 0;
            }
            if (path.equals(familyPath + "_wood") || path.equals(familyPath + "_hyphae")) {
                return 1;
            }
            return 2;
        }
        if (category == BlockFamilies.Category.ORES
                && (path.equals(familyPath + "_ore") || path.equals(familyPath))) {
            return 0;
        }
        return path.startsWith("deepslate_") ? 2 : 1;
    }

    /**
     * An empty normalized query lists the selected category; any other query searches every family
     * in every category and ignores the tabs. Matching is delegated to TargetSearch against each
     * family's prebuilt search text, and the enabled count is recomputed for the new list.
     */
    private void refreshFilteredTargets() {
        String normalizedQuery = TargetSearch.normalize(targetSearch);
        targetSearchActive = !normalizedQuery.isEmpty();
        List<TargetFamily> candidates = normalizedQuery.isEmpty()
                ? TARGETS.getOrDefault(targetCategory, List.of())
                : ALL_TARGETS;
        filteredTargets = candidates.stream()
                .filter(target -> TargetSearch.matches(normalizedQuery, target.searchText()))
                .toList();
        refreshFilteredEnabledCount();
    }

    /**
     * Must run after any change to pending that can flip a family, since the summary reads only
     * this cached count.
     */
    private void refreshFilteredEnabledCount() {
        filteredEnabledCount = (int) filteredTargets.stream()
                .filter(this::targetEnabled)
                .count();
    }

    /**
     * Tints the whole screen, then scatters small two-tone dots on a 72-unit grid starting at 18,
     * keeping only cells where (column · 3 + row) mod 5 is 0. The cell at (18, 18) gives 0 and
     * gets a dot; (90, 18) gives 3 and does not. A 3-unit strip runs along the bottom edge.
     */
    private void drawBackdrop(GuiGraphicsExtractor context) {
        context.fill(0, 0, width, height, INK);
        for (int px = 18; px < width; px += 72) {
            for (int py = 18; py < height; py += 72) {
                if ((px / 72 * 3 + py / 72) % 5 == 0) {
                    context.fill(px, py, px + 3, py + 3, 0x24292D32);
                    context.fill(px + 3, py + 3, px + 5, py + 5, 0x18383D44);
                }
            }
        }
        context.fill(0, height - 3, width, height, 0x555F666E);
    }

    /**
     * Builds the header band and title plaque from overlapping fills, where later fills paint over
     * earlier ones. The plaque stops 58 units short of the right edge, clear of the close button
     * at panelWidth − 44.
     */
    private void drawHeader(GuiGraphicsExtractor context, int x, int y, int panelWidth) {
        int right = x + panelWidth;
        context.fill(x + 1, y + 1, right - 1, y + 52, HEADER);
        context.fill(x + 12, y + 1, right - 12, y + 2, HEADER_RIM);
        context.fill(x + 8, y + 2, right - 8, y + 3, HEADER_EDGE);
        context.fill(x + 16, y + 48, right - 16, y + 49, HEADER_EDGE);
        context.fill(x + 20, y + 49, right - 20, y + 51, FRAME_SHADOW);

        int plaqueLeft = x + 16;
        int plaqueRight = right - 58;
        context.fill(plaqueLeft + 3, y + 10, plaqueRight - 3, y + 48, FRAME_SHADOW);
        context.fill(plaqueLeft + 1, y + 8, plaqueRight - 1, y + 46, HEADER_PLAQUE);
        context.fill(plaqueLeft + 3, y + 10, plaqueRight - 3, y + 44, HEADER_INSET);
        context.fill(plaqueLeft + 7, y + 8, plaqueRight - 7, y + 9, HEADER_RIM);
        context.fill(plaqueLeft + 5, y + 9, plaqueRight - 5, y + 10, HEADER_EDGE);
        context.fill(plaqueLeft + 7, y + 44, plaqueRight - 7, y + 45, FRAME_SHADOW);
        context.fill(plaqueLeft + 3, y + 16, plaqueLeft + 5, y + 20, HEADER_RIM);
        context.fill(plaqueLeft + 4, y + 31, plaqueLeft + 6, y + 35, HEADER_EDGE);
        context.fill(plaqueRight - 5, y + 16, plaqueRight - 3, y + 20, HEADER_EDGE);
        context.fill(plaqueRight - 6, y + 31, plaqueRight - 4, y + 35, HEADER_RIM);
    }

    /**
     * mouseClicked tests the same rectangle, at panelWidth − 44 and y 12 with this size.
     */
    private void drawCloseButton(GuiGraphicsExtractor context, int x, int y, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE);
        int face = hover ? 0xFF292F36 : 0xFF101419;
        int rim = hover ? 0xFF8E969F : 0xFF555E67;
        drawFramedCard(context, x, y, CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE, face, rim);
        drawCenteredStrong(
                context,
                Component.literal("×"),
                x + CLOSE_BUTTON_SIZE / 2,
                y + 9,
                hover ? WHITE : MUTED);
    }

    /**
     * The four nav rows start at y 94 and step 51, each 44 tall; mouseClicked tests the identical
     * rectangles.
     */
    private void drawNav(GuiGraphicsExtractor context, int x, int y, int navWidth, int mouseX, int mouseY) {
        drawText(context, Component.translatable("screen.quavolia.eyebrow"), x + 20, y + 72, ACCENT);
        drawSidebarPlate(context, x + 8, y + 88, navWidth - 16, 214);
        drawNavItem(context, x + 12, y + 94, navWidth - 24, 44, mouseX, mouseY,
                0, "screen.quavolia.nav_harvest");
        drawNavItem(context, x + 12, y + 145, navWidth - 24, 44, mouseX, mouseY,
                1, "screen.quavolia.nav_targets");
        drawNavItem(context, x + 12, y + 196, navWidth - 24, 44, mouseX, mouseY,
                2, "screen.quavolia.nav_limits");
        drawNavItem(context, x + 12, y + 247, navWidth - 24, 44, mouseX, mouseY,
                3, "screen.quavolia.nav_range");
    }

    /**
     * A selected item gets a full frame, an accent bar and a bold label; a hovered unselected item
     * gets a frame inset 2 units on each side; an idle item draws only its label. Hover colours
     * pulse with hoverPulse.
     */
    private void drawNavItem(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int w,
            int h,
            int mouseX,
            int mouseY,
            int itemPage,
            String labelKey) {
        boolean selected = page == itemPage;
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        float pulse = hover ? hoverPulse() : 0F;
        if (selected) {
            int fill = hover ? mixColor(0xFF20262C, 0xFF3F464E, pulse * 0.16F) : 0xFF151A20;
            int outline = mixColor(0xFF5F6770, ACCENT_BRIGHT, hover ? 0.20F + pulse * 0.16F : 0.05F);
            drawFramedCard(context, x, y, w, h, fill, outline);
            context.fill(x + 3, y + 10, x + 5, y + h - 10, ACCENT);
        } else if (hover) {
            int hoverFill = mixColor(0xFF10151A, 0xFF151A20, 0.35F + pulse * 0.10F);
            drawFramedCard(context, x + 2, y + 2, w - 4, h - 4, hoverFill, 0xFF4D545C);
        }
        Component label = Component.translatable(labelKey);
        if (selected) {
            drawCenteredScaledStrong(context, label, x + w / 2, y + 17, 1.15F, WHITE);
        } else {
            drawCenteredScaled(context, label, x + w / 2, y + 17, 1.15F, hover ? WHITE : MUTED);
        }
    }

    /**
     * The shadow is offset 3 units down and right, and the dark inner well is inset 3 units inside
     * the bevelled rim.
     */
    private void drawSidebarPlate(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        context.fill(x + 3, y + 3, x + width + 2, y + height + 3, FRAME_SHADOW);
        context.fill(x + 5, y, x + width - 5, y + 1, 0xFF626A73);
        context.fill(x + 2, y + 1, x + width - 2, y + 2, 0xFF3B424A);
        context.fill(x + 1, y + 2, x + width - 1, y + height - 2, 0xFF20262C);
        context.fill(x + 3, y + 3, x + width - 3, y + height - 3, 0xFF090C11);
        context.fill(x + 7, y + 4, x + width - 7, y + 5, 0xFF101419);
        context.fill(x + 7, y + height - 5, x + width - 7, y + height - 4, 0xFF07090C);
    }

    /**
     * Draws a bevelled vertical bar between the nav and the body, with caps at both ends and a
     * stud centred halfway between top and bottom.
     */
    private void drawSidebarDivider(
            GuiGraphicsExtractor context,
            int x,
            int top,
            int bottom) {
        context.fill(x - 3, top + 3, x + 4, bottom - 3, 0xFF07090C);
        context.fill(x - 2, top + 1, x + 3, bottom - 1, 0xFF2F363E);
        context.fill(x - 1, top + 3, x, bottom - 3, 0xFF929AA3);
        context.fill(x, top + 3, x + 1, bottom - 3, 0xFF1D232A);
        context.fill(x + 1, top + 3, x + 2, bottom - 3, 0xFF10151A);

        context.fill(x - 6, top, x + 5, top + 2, 0xFF5F6770);
        context.fill(x - 4, top + 2, x + 3, top + 4, 0xFF1D232A);
        context.fill(x - 6, bottom - 2, x + 5, bottom, 0xFF07090C);
        context.fill(x - 4, bottom - 4, x + 3, bottom - 2, 0xFF4D545C);

        int centerY = (top + bottom) / 2;
        context.fill(x - 5, centerY - 8, x + 4, centerY + 8, 0xFF07090C);
        context.fill(x - 4, centerY - 7, x + 3, centerY + 7, 0xFF676E76);
        context.fill(x - 2, centerY - 5, x + 1, centerY + 5, 0xFF151A20);
        context.fill(x - 1, centerY - 3, x, centerY - 1, ACCENT_BRIGHT);
        context.fill(x - 2, centerY - 1, x + 1, centerY + 2, 0xFF858D96);
        context.fill(x - 1, centerY + 2, x, centerY + 4, 0xFF3F464E);
    }

    /**
     * Draws a 50-tall toggle row whose knob moves separately from its value. The value sets the
     * accent bar, bold title and idle outline at once, while the animated position drives track
     * colour, knob and labels. The knob travels from sx + 4 at 0 to sx + 40 at 1. OFF shows only
     * while the position is at most 0.32 and ON only from 0.68, so no label sits under the knob
     * mid-travel. The 50-unit height matches the toggle hit rectangles in mouseClicked.
     */
    private void drawToggle(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int w,
            int mouseX,
            int mouseY,
            String titleKey,
            String hintKey,
            ItemStack icon,
            boolean value,
            float animationStep) {
        boolean hover = inside(mouseX, mouseY, x, y, w, 50);
        float pulse = hover ? hoverPulse() : 0F;
        float position = animateToggle(titleKey, value, animationStep);
        int outline = hover
                ? mixColor(EDGE, ACCENT, 0.38F + pulse * 0.32F)
                : value ? 0xFF555E67 : 0xFF3B424A;
        drawFramedCard(context, x, y, w, 50, hover ? CARD_HOVER : CARD, outline);
        if (value) {
            context.fill(x + 2, y + 12, x + 4, y + 38, ACCENT);
        }
        drawScaledItem(context, icon, x + 7, y + 9, 2F);
        if (value) {
            drawStrongText(context, Component.translatable(titleKey), x + 46, y + 9, WHITE);
        } else {
            drawText(context, Component.translatable(titleKey), x + 46, y + 9, WHITE);
        }
        drawText(context, Component.translatable(hintKey), x + 46, y + 27, MUTED);

        int sx = x + w - 68;
        int sy = y + 13;
        int trackWidth = 62;
        int trackColor = mixColor(0xFF101419, 0xFF788089, position);
        int trackOutline = mixColor(
                0xFF414850,
                ACCENT_BRIGHT,
                position * 0.48F + (hover ? pulse * 0.12F : 0F));
        drawFramedCard(context, sx, sy, trackWidth, 24, trackColor, trackOutline);
        if (position <= 0.32F) {
            drawCentered(
                    context,
                    Component.translatable("screen.quavolia.state_off"),
                    sx + 44,
                    sy + 8,
                    hover ? WHITE : MUTED);
        } else if (position >= 0.68F) {
            drawCentered(
                    context,
                    Component.translatable("screen.quavolia.state_on"),
                    sx + 20,
                    sy + 8,
                    hover ? WHITE : ACCENT_BRIGHT);
        }
        int knobX = sx + 4 + Math.round(36F * position);
        int knobFace = hover ? 0xFFF0F2F4 : 0xFFD8DDE2;
        drawFramedCard(context, knobX, sy + 3, 18, 18, knobFace, 0xFF5F6770);

        // Shades the switch when editing is not allowed; mouseClicked ignores toggle clicks in
        // that case.
        if (!ClientSettingsState.canEdit()) {
            drawFramedCard(
                    context,
                    sx - 2,
                    sy - 2,
                    trackWidth + 4,
                    28,
                    0x880E0E0D,
                    0x660E0E0D);
        }
    }

    /**
     * Moves the stored position toward 0 or 1 by a step fraction of the remaining distance and
     * snaps once within 0.004, so it settles exactly. With step 0.163, starting from 0, the
     * positions run 0.163, 0.299, 0.414 and so on. A key seen for the first time starts at its
     * target.
     */
    private float animateToggle(String key, boolean enabled, float step) {
        float current = togglePositions.getOrDefault(key, enabled ? 1F : 0F);
        float target = enabled ? 1F : 0F;
        current += (target - current) * step;
        if (Math.abs(target - current) < 0.004F) {
            current = target;
        }
        togglePositions.put(key, current);
        return current;
    }

    /**
     * The item is drawn at the origin of a translated and scaled pose, so scale 2 turns a 16-unit
     * item into a 32-unit icon at (x, y).
     */
    private void drawScaledItem(GuiGraphicsExtractor context, ItemStack item, int x, int y, float scale) {
        Matrix3x2fStack matrices = context.pose();
        matrices.pushMatrix();
        matrices.translate(x, y);
        matrices.scale(scale, scale);
        context.item(item, 0, 0);
        matrices.popMatrix();
    }

    /**
     * Draws a 43-tall row with a "value / max" badge and a filled track. The thumb maps the value
     * over trackW − 8 so it stays inside the track. With a 516 body, trackW is 490, and value 33
     * in 1..64 lands at round(32 · 482 / 63) = 245. Seven ticks mark the eighths of trackW, at 61,
     * 122, 183, 245, 306, 367 and 428 for 490.
     */
    private void drawSlider(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int w,
            int mouseX,
            int mouseY,
            String labelKey,
            int value,
            int min,
            int max) {
        int rowH = 43;
        boolean hover = inside(mouseX, mouseY, x, y, w, rowH);
        float pulse = hover ? hoverPulse() : 0F;
        drawFramedCard(context, x, y, w, rowH,
                hover ? CARD_HOVER : CARD,
                hover ? mixColor(EDGE, ACCENT, 0.35F + pulse * 0.35F) : 0xFF3B424A);
        drawStrongText(context, Component.translatable(labelKey), x + 13, y + 6, WHITE);
        String suffix = " / " + max;
        int badgeX = x + w - 80;
        drawFramedCard(context, badgeX, y + 4, 66, 18, 0xFF10151A,
                hover ? EDGE : 0xFF4D545C);
        drawCentered(
                context,
                Component.literal(value + suffix),
                badgeX + 33,
                y + 9,
                hover ? ACCENT_BRIGHT : ACCENT);

        int trackX = x + 13;
        int trackY = y + 30;
        int trackW = w - 26;
        context.fill(trackX, trackY, trackX + trackW, trackY + 3, 0xFF4D545C);
        int position = (int) Math.round((value - min) * (trackW - 8.0) / (max - min));
        // The filled part ends at position + 4, the centre of the 12-wide thumb drawn from thumbX
        // − 2.
        context.fill(trackX, trackY, trackX + position + 4, trackY + 3,
                hover ? mixColor(ACCENT, ACCENT_BRIGHT, pulse * 0.35F) : ACCENT);
        for (int tick = 1; tick < 8; tick++) {
            int tickX = trackX + tick * trackW / 8;
            context.fill(tickX, trackY - 1, tickX + 1, trackY + 4, 0xFF777E86);
        }
        int thumbX = trackX + position;
        drawFramedCard(context, thumbX - 2, trackY - 5, 12, 13,
                hover ? ACCENT_BRIGHT : WHITE,
                hover ? ACCENT : EDGE);
        context.fill(thumbX + 2, trackY - 1, thumbX + 6, trackY + 3, 0xFF5F6770);

        // Shades the whole row when editing is not allowed; mouseClicked does not start slider
        // changes then.
        if (!ClientSettingsState.canEdit()) {
            context.fill(x, y, x + w, y + rowH, 0x660E0E0D);
        }
    }

    /**
     * Places Cancel and Apply/Close against the right side: Apply starts 30 + 108 in from the
     * panel's right edge, and Cancel 12 units further left; mouseClicked recomputes the same
     * positions. Without edit rights, the primary button reads Close and is drawn disabled, but
     * clicking it still closes.
     */
    private void drawFooter(
            GuiGraphicsExtractor context, int x, int y, int panelWidth, int panelHeight, int mouseX, int mouseY) {
        int footerY = y + panelHeight - 54;
        // The joint sits at x + 164, the nav width, so it lines up with the sidebar divider.
        drawFooterSeparator(context, x + 24, footerY - 10, x + panelWidth - 24, x + 164);
        int applyWidth = 108;
        int applyX = x + panelWidth - 30 - applyWidth;
        int cancelWidth = 100;
        int cancelX = applyX - 12 - cancelWidth;
        drawButton(context, cancelX, footerY, cancelWidth, 34, mouseX, mouseY,
                "screen.quavolia.cancel", false, false);
        drawButton(context, applyX, footerY, applyWidth, 34, mouseX, mouseY,
                ClientSettingsState.canEdit() ? "screen.quavolia.apply" : "screen.quavolia.close",
                true, ClientSettingsState.canEdit());
    }

    private void drawFooterSeparator(
            GuiGraphicsExtractor context,
            int left,
            int y,
            int right,
            int jointX) {
        context.fill(left + 6, y + 2, right - 6, y + 6, 0xFF07090C);
        context.fill(left + 12, y, right - 12, y + 1, HEADER_RIM);
        context.fill(left + 6, y + 1, right - 6, y + 2, 0xFF414850);
        context.fill(left + 5, y + 2, right - 5, y + 4, 0xFF292F36);
        context.fill(left + 10, y + 4, right - 10, y + 5, FRAME_SHADOW);

        context.fill(left, y + 2, left + 6, y + 4, 0xFF4D545C);
        context.fill(right - 6, y + 2, right, y + 4, 0xFF4D545C);

        context.fill(jointX - 6, y - 1, jointX + 7, y + 7, FRAME_SHADOW);
        context.fill(jointX - 4, y, jointX + 5, y + 5, 0xFF5F6770);
        context.fill(jointX - 2, y + 1, jointX + 3, y + 4, 0xFF101419);
        context.fill(jointX - 1, y + 2, jointX + 2, y + 3, ACCENT_BRIGHT);
    }

    /**
     * A disabled primary button uses the plain card fill and muted text regardless of hover, while
     * secondary buttons ignore the enabled flag entirely.
     */
    private void drawButton(
            GuiGraphicsExtractor context,
            int x,
            int y,
            int w,
            int h,
            int mouseX,
            int mouseY,
            String labelKey,
            boolean primary,
            boolean enabled) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        float pulse = hover ? hoverPulse() : 0F;
        int fill = primary
                ? hover && enabled ? 0xFF323940 : 0xFF292F36
                : hover ? CARD_HOVER : 0xFF0C1015;
        int outline = primary
                ? enabled ? mixColor(ACCENT, ACCENT_BRIGHT, hover ? 0.35F + pulse * 0.25F : 0.08F) : 0xFF687078
                : hover ? mixColor(EDGE, ACCENT, 0.3F + pulse * 0.35F) : 0xFF4D545C;
        drawFramedCard(context, x, y, w, h, !enabled && primary ? CARD : fill, outline);
        int color = !enabled && primary ? MUTED : WHITE;
        drawCenteredStrong(context, Component.translatable(labelKey), x + w / 2, y + 13, color);
    }

    /**
     * Shared frame helper with radius min(3, shorter side / 4). Boxes at least 8 on each side with
     * radius 2 or 3 use the five-strip path, giving a one-unit outline with stepped corners;
     * smaller ones are filled row by row through roundedCornerInset. Boxes at least 20 wide and 14
     * tall also get a light top-left and shaded bottom-right bevel mixed from the outline. A 16×16
     * button takes the strip path; a 6×6 box gets radius 1, so rows 0, 1, 4 and 5 are inset 1 and
     * the middle rows 0.
     */
    private void drawFramedCard(GuiGraphicsExtractor context, int x, int y, int w, int h, int fill, int outline) {
        int radius = Math.min(3, Math.min(w, h) / 4);
        if (radius < 2 || w < 8 || h < 8) {
            for (int row = 0; row < h; row++) {
                int outerInset = roundedCornerInset(row, h, radius);
                context.fill(x + outerInset, y + row, x + w - outerInset, y + row + 1, outline);
                int innerInset = outerInset + 1;
                // Skips the fill where the inner insets would meet, leaving very narrow rows as
                // solid outline.
                if (innerInset * 2 < w) {
                    context.fill(x + innerInset, y + row, x + w - innerInset, y + row + 1, fill);
                }
            }
        } else {
            // Rounded frame drawn as nested single-pixel rings.
            context.fill(x + 2, y, x + w - 2, y + 1, outline);
            context.fill(x + 1, y + 1, x + w - 1, y + 2, outline);
            context.fill(x, y + 2, x + w, y + h - 2, outline);
            context.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, outline);
            context.fill(x + 2, y + h - 1, x + w - 2, y + h, outline);

            context.fill(x + 3, y, x + w - 3, y + 1, fill);
            context.fill(x + 2, y + 1, x + w - 2, y + 2, fill);
            context.fill(x + 1, y + 2, x + w - 1, y + h - 2, fill);
            context.fill(x + 2, y + h - 2, x + w - 2, y + h - 1, fill);
            context.fill(x + 3, y + h - 1, x + w - 3, y + h, fill);
        }
        if (w >= 20 && h >= 14) {
            int stoneLight = mixColor(outline, ACCENT_BRIGHT, 0.20F);
            int stoneShade = mixColor(outline, FRAME_SHADOW, 0.32F);
            context.fill(x + 4, y + 2, x + w - 4, y + 3, stoneLight);
            context.fill(x + 2, y + 4, x + 3, y + h - 4, stoneLight);
            context.fill(x + 4, y + h - 3, x + w - 4, y + h - 2, stoneShade);
            context.fill(x + w - 3, y + 4, x + w - 2, y + h - 4, stoneShade);
        }
    }

    /**
     * Inset for a row by its distance from the nearer top or bottom edge: 2 on the outermost rows,
     * 1 on the next, 0 elsewhere, each limited by radius.
     */
    private static int roundedCornerInset(int row, int height, int radius) {
        int edgeDistance = Math.min(row, height - 1 - row);
        if (edgeDistance == 0) {
            return Math.min(2, radius);
        }
        if (edgeDistance == 1) {
            return Math.min(1, radius);
        }
        return 0;
    }

    /**
     * Maps the sine of wall-clock time to 0..1 with a period of 2π / 0.006, about 1047 ms; every
     * hovered element uses the same clock, so they pulse in step.
     */
    private static float hoverPulse() {
        return (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() * 0.006));
    }

    /**
     * Blends each ARGB byte linearly, with the amount clamped to 0..1 and each channel rounded.
     * Mixing 0xFF000000 toward 0xFFFFFFFF at 0.5 gives 127.5, rounded to 128 per colour channel,
     * so 0xFF808080.
     */
    private static int mixColor(int from, int to, float amount) {
        float t = Math.max(0F, Math.min(1F, amount));
        int a = Math.round(((from >>> 24) & 0xFF) * (1F - t) + ((to >>> 24) & 0xFF) * t);
        int r = Math.round(((from >>> 16) & 0xFF) * (1F - t) + ((to >>> 16) & 0xFF) * t);
        int g = Math.round(((from >>> 8) & 0xFF) * (1F - t) + ((to >>> 8) & 0xFF) * t);
        int b = Math.round((from & 0xFF) * (1F - t) + (to & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Hit-tests in design units in a fixed order: search focus on the targets page, then widgets
     * via super, the close button, nav items, page content and finally the footer. Each handled
     * region returns true at once, so earlier regions win where they overlap. After the search
     * step, non-left buttons only go to super. Content edits require
     * ClientSettingsState.canEdit(), while navigation, tabs, scrolling and the footer stay usable
     * without it.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        ResponsiveLayout layout = responsiveLayout();
        double designMouseX = layout.toDesignX(mouseX);
        double designMouseY = layout.toDesignY(mouseY);

        int panelWidth = ResponsiveLayout.DESIGN_WIDTH;
        int panelHeight = ResponsiveLayout.DESIGN_HEIGHT;
        int x = 0;
        int y = 0;
        int navWidth = 164;
        int bodyX = x + navWidth + 22;
        int bodyWidth = panelWidth - navWidth - 40;

        // Runs before super so it can settle focus. A hit on the clear button empties the text and
        // keeps focus, and a hit on the frame outside the text area focuses the box and consumes
        // the click. A hit on the text area only records the focus request and lets the EditBox
        // place the caret through super; anything else drops focus.
        if (page == 1 && targetSearchField != null) {
            int searchY = y + TARGET_SEARCH_TOP;
            int searchWidth = targetSearchWidth(bodyWidth);
            int searchX = bodyX + (bodyWidth - searchWidth) / 2;
            boolean searchRowHit = inside(
                    designMouseX,
                    designMouseY,
                    searchX,
                    searchY,
                    searchWidth,
                    TARGET_SEARCH_HEIGHT);
            boolean textAreaHit = inside(
                    designMouseX,
                    designMouseY,
                    searchX + TARGET_SEARCH_FIELD_INSET,
                    searchY + TARGET_SEARCH_TEXT_TOP,
                    searchWidth - TARGET_SEARCH_FIELD_INSET - TARGET_SEARCH_FIELD_RIGHT_INSET,
                    20);
            // Other buttons drop focus only when they miss the text area, then go straight to
            // super without any further handling.
            if (button != 0) {
                if (!textAreaHit) {
                    targetSearchFocusRequested = false;
                    targetSearchField.setFocused(false);
                    if (getFocused() == targetSearchField) {
                        setFocused(null);
                    }
                }
                return super.mouseClicked(event, doubleClick);
            }
            int clearX = searchX + searchWidth - 22;
            int clearY = searchY + 7;
            boolean clearHit = !targetSearch.isEmpty()
                    && inside(designMouseX, designMouseY, clearX, clearY, 16, 16);
            if (clearHit) {
                // setValue runs the responder set up in init, which resets scrolling and
                // refilters.
                targetSearchField.setValue("");
                targetSearchFocusRequested = true;
                setFocused(targetSearchField);
                targetSearchField.setFocused(true);
                return true;
            }
            if (searchRowHit && !textAreaHit) {
                targetSearchFocusRequested = true;
                setFocused(targetSearchField);
                targetSearchField.setFocused(true);
                return true;
            }
            if (textAreaHit) {
                targetSearchFocusRequested = true;
            } else {
                targetSearchFocusRequested = false;
                targetSearchField.setFocused(false);
                if (getFocused() == targetSearchField) {
                    setFocused(null);
                }
            }
        }

        if (button != 0) {
            return super.mouseClicked(event, doubleClick);
        }
        // Lets the EditBox take left clicks first; only clicks it does not consume reach the
        // regions below.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }

        if (inside(designMouseX, designMouseY, x + panelWidth - 44, y + 12, CLOSE_BUTTON_SIZE, CLOSE_BUTTON_SIZE)) {
            onClose();
            return true;
        }
        // These rectangles match drawNav's rows at 94, 145, 196 and 247.
        if (inside(designMouseX, designMouseY, x + 12, y + 94, navWidth - 24, 44)) {
            page = 0;
            return true;
        }
        if (inside(designMouseX, designMouseY, x + 12, y + 145, navWidth - 24, 44)) {
            page = 1;
            return true;
        }
        if (inside(designMouseX, designMouseY, x + 12, y + 196, navWidth - 24, 44)) {
            page = 2;
            return true;
        }
        if (inside(designMouseX, designMouseY, x + 12, y + 247, navWidth - 24, 44)) {
            page = 3;
            return true;
        }

        // Tabs and the scrollbar respond without edit rights; only toggling a card checks canEdit.
        if (page == 1) {
            BlockFamilies.Category tab = targetTabAt(designMouseX, designMouseY, bodyX, y, bodyWidth);
            if (tab != null) {
                selectTargetCategory(tab);
                return true;
            }
            int viewX = bodyX;
            int viewY = y + TARGET_VIEW_TOP;
            int viewWidth = bodyWidth - TARGET_SCROLLBAR_WIDTH - 4;
            // A press in the scrollbar column starts a drag only when the list can scroll.
            if (inside(
                    designMouseX,
                    designMouseY,
                    bodyX + bodyWidth - TARGET_SCROLLBAR_WIDTH,
                    viewY,
                    TARGET_SCROLLBAR_WIDTH,
                    TARGET_VIEW_HEIGHT)
                    && targetMaxScroll(filteredTargets.size()) > 0D) {
                draggingTargetScrollbar = true;
                beginTargetScrollbarDrag(
                        designMouseY,
                        viewY,
                        TARGET_VIEW_HEIGHT,
                        filteredTargets.size());
                return true;
            }
            if (ClientSettingsState.canEdit()) {
                TargetFamily target = targetAt(designMouseX, designMouseY, viewX, viewY, viewWidth);
                if (target != null) {
                    // The filtered list is not rebuilt, so the toggled card stays where it was;
                    // only the enabled count is refreshed.
                    pending = toggleTarget(pending, target);
                    refreshFilteredEnabledCount();
                    return true;
                }
            }
        } else if (ClientSettingsState.canEdit() && page == 0) {
            // These match drawToggle's 50-tall rows at y 116 and 178.
            if (inside(designMouseX, designMouseY, bodyX, y + 116, bodyWidth, 50)) {
                pending = copy(pending,
                        !pending.veinMining(),
                        pending.treeFelling(),
                        pending.requireSneaking(),
                        pending.actionFeedback(),
                        pending.maxOreBlocks(),
                        pending.maxTreeLogs(),
                        pending.oreHorizontalRadius(),
                        pending.oreVerticalRadius(),
                        pending.treeHorizontalRadius(),
                        pending.treeVerticalRadius());
                return true;
            }
            if (inside(designMouseX, designMouseY, bodyX, y + 178, bodyWidth, 50)) {
                pending = copy(pending,
                        pending.veinMining(),
                        !pending.treeFelling(),
                        pending.requireSneaking(),
                        pending.actionFeedback(),
                        pending.maxOreBlocks(),
                        pending.maxTreeLogs(),
                        pending.oreHorizontalRadius(),
                        pending.oreVerticalRadius(),
                        pending.treeHorizontalRadius(),
                        pending.treeVerticalRadius());
                return true;
            }
        } else if (ClientSettingsState.canEdit() && page == 2) {
            // Page 2 rows are toggles at 107 and 162 and 43-tall sliders at 231 and 284, matching
            // extractRenderState.
            if (inside(designMouseX, designMouseY, bodyX, y + 107, bodyWidth, 50)) {
                pending = copy(pending,
                        pending.veinMining(),
                        pending.treeFelling(),
                        !pending.requireSneaking(),
                        pending.actionFeedback(),
                        pending.maxOreBlocks(),
                        pending.maxTreeLogs(),
                        pending.oreHorizontalRadius(),
                        pending.oreVerticalRadius(),
                        pending.treeHorizontalRadius(),
                        pending.treeVerticalRadius());
                return true;
            }
            if (inside(designMouseX, designMouseY, bodyX, y + 162, bodyWidth, 50)) {
                pending = copy(pending,
                        pending.veinMining(),
                        pending.treeFelling(),
                        pending.requireSneaking(),
                        !pending.actionFeedback(),
                        pending.maxOreBlocks(),
                        pending.maxTreeLogs(),
                        pending.oreHorizontalRadius(),
                        pending.oreVerticalRadius(),
                        pending.treeHorizontalRadius(),
                        pending.treeVerticalRadius());
                return true;
            }
            // The press sets the value at once, and mouseDragged keeps updating the same slider
            // while the button is held.
            if (inside(designMouseX, designMouseY, bodyX, y + 231, bodyWidth, 43)) {
                setSlider(designMouseX, bodyX, bodyWidth, Slider.ORE_CAP);
                draggingSlider = Slider.ORE_CAP;
                return true;
            }
            if (inside(designMouseX, designMouseY, bodyX, y + 284, bodyWidth, 43)) {
                setSlider(designMouseX, bodyX, bodyWidth, Slider.TREE_CAP);
                draggingSlider = Slider.TREE_CAP;
                return true;
            }
        } else if (ClientSettingsState.canEdit() && page == 3) {
            Slider[] sliders = {
                Slider.ORE_HORIZONTAL,
                Slider.ORE_VERTICAL,
                Slider.TREE_HORIZONTAL,
                Slider.TREE_VERTICAL
            };
            for (int index = 0; index < sliders.length; index++) {
                // Range sliders start at 110 and are 51 apart, at 110, 161, 212 and 263, as drawn.
                int rowY = y + 110 + index * 51;
                if (inside(designMouseX, designMouseY, bodyX, rowY, bodyWidth, 43)) {
                    setSlider(designMouseX, bodyX, bodyWidth, sliders[index]);
                    draggingSlider = sliders[index];
                    return true;
                }
            }
        }

        int footerY = y + panelHeight - 54;
        int applyWidth = 108;
        int applyX = x + panelWidth - 30 - applyWidth;
        int cancelWidth = 100;
        int cancelX = applyX - 12 - cancelWidth;
        // Cancel closes without sending, so pending edits are dropped.
        if (inside(designMouseX, designMouseY, cancelX, footerY, cancelWidth, 34)) {
            onClose();
            return true;
        }
        // Apply sends pending only with edit rights; either way the screen closes and returns to
        // the parent.
        if (inside(designMouseX, designMouseY, applyX, footerY, applyWidth, 34)) {
            if (ClientSettingsState.canEdit()) {
                QuavoliaClient.sendSettings(pending);
            }
            onClose();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Repeats drawTargets' tab layout and returns null for clicks in the 6-unit gaps or outside
     * both rows.
     */
    private BlockFamilies.Category targetTabAt(double mouseX, double mouseY, int x, int panelY, int width) {
        int top = panelY + 65;
        int gap = 6;
        int firstWidth = (width - gap * 2) / 3;
        for (int index = 0; index < 3; index++) {
            int tabX = x + index * (firstWidth + gap);
            if (inside(mouseX, mouseY, tabX, top, firstWidth, 22)) {
                return BlockFamilies.Category.values()[index];
            }
        }
        int secondWidth = (width - gap) / 2;
        for (int index = 0; index < 2; index++) {
            int tabX = x + index * (secondWidth + gap);
            if (inside(mouseX, mouseY, tabX, top + 24, secondWidth, 22)) {
                return BlockFamilies.Category.values()[index + 3];
            }
        }
        return null;
    }

    /**
     * Clicking the active tab with no query does nothing, so the scroll position stays. Otherwise
     * the category is set first and both offsets reset. An existing query is then cleared through
     * setValue, whose responder refilters using the new category; without a query, the list is
     * refiltered directly.
     */
    private void selectTargetCategory(BlockFamilies.Category category) {
        if (targetCategory == category && targetSearch.isEmpty()) {
            return;
        }
        targetCategory = category;
        targetScrollOffset = 0D;
        targetDisplayOffset = 0D;
        if (targetSearchField != null && !targetSearch.isEmpty()) {
            targetSearchField.setValue("");
        } else {
            refreshFilteredTargets();
        }
    }

    /**
     * Maps a design point to the card under it, or null. The column is the x offset divided by the
     * 169-unit stride, and points in the gap after a card fail the card-width check. The row adds
     * the displayed offset before dividing by 46, and the final test excludes the 4-unit gap under
     * each card. A point 340 right and 30 below the view's corner with offset 50 gives column 2
     * and row floor(80 / 46) = 1, so index 5. That card spans viewY − 4 to viewY + 38, so it is
     * hit.
     */
    private TargetFamily targetAt(double mouseX, double mouseY, int x, int viewY, int width) {
        if (!inside(mouseX, mouseY, x, viewY, width, TARGET_VIEW_HEIGHT)) {
            return null;
        }

        int cardGap = 6;
        int cardWidth = (width - cardGap * 2) / TARGET_COLUMNS;
        int columnStride = cardWidth + cardGap;
        int column = (int) ((mouseX - x) / columnStride);
        if (column < 0 || column >= TARGET_COLUMNS) {
            return null;
        }
        int cardX = x + column * columnStride;
        if (!inside(mouseX, mouseY, cardX, viewY, cardWidth, TARGET_VIEW_HEIGHT)) {
            return null;
        }

        int row = (int) Math.floor((mouseY - viewY + targetDisplayOffset) / TARGET_ROW_STRIDE);
        int index = row * TARGET_COLUMNS + column;
        if (index < 0 || index >= filteredTargets.size()) {
            return null;
        }
        double cardY = viewY + row * TARGET_ROW_STRIDE - targetDisplayOffset;
        return mouseY >= cardY && mouseY < cardY + TARGET_CARD_HEIGHT ? filteredTargets.get(index) : null;
    }

    /**
     * Flips the family key's membership in its category's set: Set.add returns false when the key
     * is already there, and the key is then removed. It works on new HashSet copies and builds a
     * new sanitized ModSettings with every other field carried over.
     */
    private static ModSettings toggleTarget(ModSettings original, TargetFamily target) {
        Set<String> ores = new HashSet<>(original.disabledOreFamilies());
        Set<String> woods = new HashSet<>(original.disabledWoodFamilies());
        Set<String> extras = new HashSet<>(original.enabledExtraFamilies());
        switch (target.category()) {
            case ORES -> {
                if (!ores.add(target.key())) {
                    ores.remove(target.key());
                }
            }
            case LOGS -> {
                if (!woods.add(target.key())) {
                    woods.remove(target.key());
                }
            }
            case SOIL, STONE, OTHER -> {
                if (!extras.add(target.key())) {
                    extras.remove(target.key());
                }
            }
        }
        return new ModSettings(
                original.veinMining(),
                original.treeFelling(),
                original.requireSneaking(),
                original.actionFeedback(),
                original.maxOreBlocks(),
                original.maxTreeLogs(),
                original.oreHorizontalRadius(),
                original.oreVerticalRadius(),
                original.treeHorizontalRadius(),
                original.treeVerticalRadius(),
                ores,
                woods,
                extras).sanitized();
    }

    /**
     * On the targets page, wheel input over the view or its scrollbar moves the target offset by
     * one 46-unit row per unit of verticalAmount, clamped to the list. Positive amounts move
     * toward the top, and the display offset eases there during drawing. Everywhere else the event
     * goes to super.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (page == 1 && verticalAmount != 0D) {
            ResponsiveLayout layout = responsiveLayout();
            double designMouseX = layout.toDesignX(mouseX);
            double designMouseY = layout.toDesignY(mouseY);
            int bodyX = 186;
            int bodyWidth = 516;
            // Design y with no panel origin added, matching the y of 0 used in extractRenderState.
            int viewY = TARGET_VIEW_TOP;
            int viewWidth = bodyWidth - TARGET_SCROLLBAR_WIDTH - 4;
            if (!inside(
                    designMouseX,
                    designMouseY,
                    bodyX,
                    viewY,
                    viewWidth + TARGET_SCROLLBAR_WIDTH + 4,
                    TARGET_VIEW_HEIGHT)) {
                return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
            targetScrollOffset = SmoothScroll.clamp(
                    targetScrollOffset - verticalAmount * TARGET_ROW_STRIDE,
                    targetMaxScroll(filteredTargets.size()));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * While the left button is held, a scrollbar drag moves the list directly. A slider drag
     * updates its slider only while the pointer stays in a band from 7 units above to 3 below its
     * row; the ore-cap row spans 231 to 274, so its band is 224 to 277. Any left drag with a
     * grabbed slider is consumed, even outside the band.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        ResponsiveLayout layout = responsiveLayout();
        double designMouseX = layout.toDesignX(mouseX);
        double designMouseY = layout.toDesignY(mouseY);
        if (draggingTargetScrollbar && button == 0) {
            dragTargetScrollbar(
                    designMouseY,
                    TARGET_VIEW_TOP,
                    TARGET_VIEW_HEIGHT,
                    filteredTargets.size());
            return true;
        } else if (draggingSlider != null && button == 0) {
            int bodyX = 186;
            int bodyWidth = 516;
            // Drag zones extend a few pixels around each slider row.
            if (page == 2) {
                if (draggingSlider == Slider.ORE_CAP && inside(designMouseX, designMouseY, bodyX, 224, bodyWidth, 53)) {
                    setSlider(designMouseX, bodyX, bodyWidth, Slider.ORE_CAP);
                } else if (draggingSlider == Slider.TREE_CAP
                        && inside(designMouseX, designMouseY, bodyX, 277, bodyWidth, 53)) {
                    setSlider(designMouseX, bodyX, bodyWidth, Slider.TREE_CAP);
                }
            } else if (page == 3) {
                Slider[] sliders = {
                    Slider.ORE_HORIZONTAL,
                    Slider.ORE_VERTICAL,
                    Slider.TREE_HORIZONTAL,
                    Slider.TREE_VERTICAL
                };
                for (int index = 0; index < sliders.length; index++) {
                    if (draggingSlider == sliders[index]
                            && inside(designMouseX, designMouseY, bodyX, 103 + index * 51, bodyWidth, 53)) {
                        setSlider(designMouseX, bodyX, bodyWidth, sliders[index]);
                        break;
                    }
                }
            }
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    /**
     * Any button release ends both the slider drag and the scrollbar drag.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        draggingSlider = null;
        draggingTargetScrollbar = false;
        return super.mouseReleased(event);
    }

    /**
     * Pressing on the thumb keeps the distance from the thumb's top to the pointer, so the thumb
     * moves without a jump. Pressing elsewhere on the track sets the grab point to the thumb's
     * middle and jumps there at once.
     */
    private void beginTargetScrollbarDrag(double mouseY, int trackY, int trackHeight, int count) {
        int thumbHeight = targetThumbHeight(count, trackHeight);
        int thumbY = targetThumbY(trackY, trackHeight, count, targetDisplayOffset);
        if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
            targetScrollbarGrabOffset = mouseY - thumbY;
        } else {
            targetScrollbarGrabOffset = thumbHeight / 2D;
            dragTargetScrollbar(mouseY, trackY, trackHeight, count);
        }
    }

    /**
     * Converts the pointer back to a thumb centre (pointer − grab + half the thumb) and asks
     * SmoothScroll.offsetForThumb for the matching offset over the track, inset 2 at each end. The
     * display offset is set to the same value, so the list follows the thumb without easing.
     */
    private void dragTargetScrollbar(double mouseY, int trackY, int trackHeight, int count) {
        double maxOffset = targetMaxScroll(count);
        int thumbHeight = targetThumbHeight(count, trackHeight);
        targetScrollOffset = SmoothScroll.offsetForThumb(
                mouseY - targetScrollbarGrabOffset + thumbHeight / 2D,
                trackY + 2D,
                trackHeight - 4D,
                thumbHeight,
                maxOffset);
        targetDisplayOffset = targetScrollOffset;
    }

    /**
     * Thumb length is the inner track (height − 4) scaled by the ratio of inner track to content
     * height, kept between 24 and the full inner track; the full inner track is also used when
     * nothing scrolls. With the 139-unit inner track and a content height of 460, round(139 · 139
     * / 460) = 42.
     */
    private int targetThumbHeight(int count, int trackHeight) {
        double maxOffset = targetMaxScroll(count);
        if (maxOffset <= 0D) {
            return trackHeight - 4;
        }
        double contentHeight = SmoothScroll.contentHeight(
                count,
                TARGET_COLUMNS,
                TARGET_CARD_HEIGHT,
                TARGET_ROW_GAP);
        int thumbHeight = Math.max(24, (int) Math.round(
                (trackHeight - 4D) * (trackHeight - 4D) / contentHeight));
        return Math.min(trackHeight - 4, thumbHeight);
    }

    /**
     * Places the thumb in proportion along its travel. A 42-unit thumb has 139 − 42 = 97 units of
     * travel, so an offset at half the maximum puts the thumb top at trackY + 2 + round(48.5) =
     * trackY + 51.
     */
    private int targetThumbY(int trackY, int trackHeight, int count, double offset) {
        int thumbHeight = targetThumbHeight(count, trackHeight);
        int travel = trackHeight - 4 - thumbHeight;
        double maxOffset = targetMaxScroll(count);
        return trackY + 2 + (maxOffset <= 0D ? 0 : (int) Math.round(travel * offset / maxOffset));
    }

    /**
     * Turns a pointer x into a value: the ratio along the track that starts at bodyX + 13 and is
     * bodyWidth − 26 long, clamped to 0..1, then min + ratio · (max − min), rounded. For the 1..64
     * ore cap, a pointer 245 into a 490 track gives 1 + 0.5 · 63 = 32.5, rounded to 33. These
     * maxima must match those passed to drawSlider. Only the chosen slider's field changes, and
     * the result goes through copy and therefore sanitized.
     */
    private void setSlider(double mouseX, int bodyX, int bodyWidth, Slider slider) {
        int min = 1;
        int max = switch (slider) {
            case ORE_CAP -> 64;
            case TREE_CAP -> ModSettings.MAX_TREE_LOGS;
            case ORE_HORIZONTAL -> 16;
            case ORE_VERTICAL, TREE_HORIZONTAL -> 12;
            case TREE_VERTICAL -> ModSettings.MAX_TREE_VERTICAL_RADIUS;
        };
        double ratio = Math.max(0D, Math.min(1D, (mouseX - (bodyX + 13D)) / (bodyWidth - 26D)));
        int value = (int) Math.round(min + ratio * (max - min));
        int oreCap = slider == Slider.ORE_CAP ? value : pending.maxOreBlocks();
        int treeCap = slider == Slider.TREE_CAP ? value : pending.maxTreeLogs();
        int oreX = slider == Slider.ORE_HORIZONTAL ? value : pending.oreHorizontalRadius();
        int oreY = slider == Slider.ORE_VERTICAL ? value : pending.oreVerticalRadius();
        int treeX = slider == Slider.TREE_HORIZONTAL ? value : pending.treeHorizontalRadius();
        int treeY = slider == Slider.TREE_VERTICAL ? value : pending.treeVerticalRadius();
        pending = copy(pending,
                pending.veinMining(),
                pending.treeFelling(),
                pending.requireSneaking(),
                pending.actionFeedback(),
                oreCap,
                treeCap,
                oreX,
                oreY,
                treeX,
                treeY);
    }

    /**
     * Builds settings from new scalar values and the original family sets, then sanitizes them;
     * every toggle and slider edit goes through here.
     */
    private static ModSettings copy(
            ModSettings original,
            boolean veins,
            boolean trees,
            boolean sneak,
            boolean feedback,
            int oreCap,
            int treeCap,
            int oreX,
            int oreY,
            int treeX,
            int treeY) {
        return new ModSettings(
                veins,
                trees,
                sneak,
                feedback,
                oreCap,
                treeCap,
                oreX,
                oreY,
                treeX,
                treeY,
                original.disabledOreFamilies(),
                original.disabledWoodFamilies(),
                original.enabledExtraFamilies()).sanitized();
    }

    /**
     * Returns to the parent screen without sending anything, so closing by any route other than
     * Apply drops pending edits.
     */
    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.gui.setScreen(parent);
        }
    }

    private void drawText(GuiGraphicsExtractor context, Component text, int x, int y, int color) {
        context.text(font, text, x, y, color, false);
    }

    /**
     * Bold is applied to a copy, so the caller's component keeps its own style.
     */
    private void drawStrongText(GuiGraphicsExtractor context, Component text, int x, int y, int color) {
        Component bold = text.copy().setStyle(text.getStyle().withBold(true));
        drawText(context, bold, x, y, color);
    }

    private void drawCentered(GuiGraphicsExtractor context, Component text, int centerX, int y, int color) {
        drawText(context, text, centerX - font.width(text) / 2, y, color);
    }

    /**
     * The bold copy is what gets measured, so centring accounts for its wider glyphs.
     */
    private void drawCenteredStrong(
            GuiGraphicsExtractor context, Component text, int centerX, int y, int color) {
        Component bold = text.copy().setStyle(text.getStyle().withBold(true));
        drawCentered(context, bold, centerX, y, color);
    }

    private void drawCenteredScaledStrong(
            GuiGraphicsExtractor context,
            Component text,
            int centerX,
            int y,
            float scale,
            int color) {
        Component bold = text.copy().setStyle(text.getStyle().withBold(true));
        drawCenteredScaled(context, bold, centerX, y, scale, color);
    }

    /**
     * Translates to the centre point, scales, then draws at minus half the unscaled width, so
     * centring holds at any scale. A 60-wide label at 1.15 spans 34.5 units on each side of
     * centreX.
     */
    private void drawCenteredScaled(
            GuiGraphicsExtractor context,
            Component text,
            int centerX,
            int y,
            float scale,
            int color) {
        Matrix3x2fStack matrices = context.pose();
        matrices.pushMatrix();
        matrices.translate(centerX, y);
        matrices.scale(scale, scale);
        context.text(font, text, -font.width(text) / 2, 0, color, false);
        matrices.popMatrix();
    }

    /**
     * Half-open test: the left and top edges count and the right and bottom do not, so rectangles
     * that share an edge never both claim a point.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * One constant per draggable slider; setSlider maps each to its maximum and to the settings
     * field it changes.
     */
    private enum Slider {
        ORE_CAP,
        TREE_CAP,
        ORE_HORIZONTAL,
        ORE_VERTICAL,
        TREE_HORIZONTAL,
        TREE_VERTICAL
    }

    /**
     * One selectable family: its category, the key stored in the settings sets, the icon, the
     * display name, and the text that searches match against.
     */
    private record TargetFamily(
            BlockFamilies.Category category,
            String key,
            ItemStack iconStack,
            String name,
            String searchText) {
    }

    /**
     * Mutable accumulator used only inside discoverTargets: the best icon block and score so far,
     * plus every search term seen for the key.
     */
    private static final class Candidate {
        private final List<String> searchTerms = new ArrayList<>();
        private Block block;
        private int priority;

        private Candidate(Block block, int priority) {
            this.block = block;
            this.priority = priority;
        }
    }
}

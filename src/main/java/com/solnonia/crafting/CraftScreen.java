/*
 * Runs the crafting screen: it builds its widgets once on first show, then lets the player pick a
 * category slot, pick a recipe and confirm crafting. A slot's recipes are fetched through
 * ProtocolHandler on its first selection, cached on the CraftSlot, sorted and filtered into the
 * grid. Replies come back through handle8012, handle8013 and handle8041, and each one acts on
 * whatever slot or recipe is selected when it arrives. The craft button opens a dialog whose
 * CraftConfirmCallback sends the craft. onHide drops cached materials and turns world rendering
 * back on.
 */
package com.solnonia.crafting;
import com.cyvolia.kvm.engine.widget.ImageView;

import com.solnonia.MessageOverlay;
import com.solnonia.config.Entity;
import com.solnonia.inventory.ItemGridPanel;
import com.solnonia.inventory.RankedPlayer;
import com.solnonia.dispatch.handlers.ProtocolHandler;
import com.solnonia.guide.TaskManager;
import com.solnonia.network.GameScreen;
import com.solnonia.session.Dialog;
import com.solnonia.widget.IconPanel;
import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.WidgetNode;
import com.cyvolia.kvm.engine.net.Packet;
import com.cyvolia.kvm.engine.cache.ImageCache;
import com.cyvolia.kvm.engine.widget.Widget;
import com.cyvolia.kvm.engine.widget.SpriteWidget;
import com.cyvolia.kvm.engine.widget.TextLabel;
import com.cyvolia.kvm.engine.widget.GridListView;
import com.cyvolia.kvm.engine.widget.PartButtonGroup;
import com.cyvolia.kvm.engine.util.IntMap;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;
import com.cyvolia.kvm.platform.TouchEvent;
import com.cyvolia.text.HtmlTags;

import java.util.Arrays;

/**
 * Crafting UI. Items are made from materials and coins; opening the
 * screen is gated by {@link TaskManager}.
 */
public final class CraftScreen extends WidgetNode {

    /**
     * Built once; onHit replaces its #equipName# placeholder with the selected product's name,
     * colored by subTier.
     */
    private static final String confirmPrompt = HtmlTags.format("\u6253\u9020\u88c5\u5907\u9700\u8981\u6d88\u8017\u4e00\u5b9a\u7684\u91d1\u94b1\u548c\u6750\u6599\uff0c\u5e76\u4e14\u4e0d\u53ef\u6062\u590d\uff0c\u786e\u5b9a\u8981\u6253\u9020#equipName#")
            + HtmlTags.formatPlain("\u5417\uff1f");
    /**
     * Slot whose recipes are shown; a reply to a recipe request is stored on whatever slot this
     * holds when the reply arrives.
     */
    private CraftSlot selectedSlot;
    /**
     * Package-visible so CraftConfirmCallback can read it. Null means no recipe is selected, and
     * the craft button then shows a prompt instead.
     */
    CraftRecipe selectedRecipe;
    private final SpriteWidget header = new SpriteWidget();
    /**
     * Makes onShow build the layout only on its first call.
     */
    private boolean needsInit = true;
    private GridListView recipeList = new GridListView();
    private TextLabel nameLabel = new TextLabel();
    private TextLabel powerLabel = new TextLabel();
    private TextLabel material1Label = new TextLabel();
    private TextLabel material2Label = new TextLabel();
    private TextLabel priceLabel = new TextLabel();
    private SpriteWidget materialCell1 = new HighlightCell();
    private SpriteWidget materialCell2 = new HighlightCell();
    private IconPanel craftButton = new IconPanel();
    private PartButtonGroup slotListener = new PartButtonGroup();
    /**
     * Maps slot ids 1 to 20 to their CraftSlot. It is filled in onShow, which must run before
     * onHide or clearSlotRecipes look slots up.
     */
    private final IntMap slotCells = new IntMap();
    private Dialog dialog = new Dialog();


    /**
     * Writes a recipe into the detail labels and material cells, or blanks all of them for null.
     * The name color is looked up in ProtocolHandler.intTable by subTier.
     */
    private void readRecipeData(CraftRecipe recipe) {
        if (recipe != null) {
            nameLabel.setText(recipe.template.name);
            nameLabel.color = (Integer) ProtocolHandler.intTable.get(recipe.template.subTier);
            powerLabel.setText("" + (int) recipe.template.power);
            // Only the first two materials are shown. With exactly one material, the second cell
            // and label are cleared.
            if (recipe.materials != null) {
                if (recipe.materials.length > 0) {
                    material1Label.setText(recipe.materials[0].owned + "/" + recipe.materials[0].required);
                    materialCell1.spriteId = recipe.materials[0].item.index;
                    materialCell1.userData = recipe.materials[0];
                }
                if (recipe.materials.length > 1) {
                    material2Label.setText(recipe.materials[1].owned + "/" + recipe.materials[1].required);
                    materialCell2.spriteId = recipe.materials[1].item.index;
                    materialCell2.userData = recipe.materials[1];
                } else {
                    material2Label.setText("");
                    materialCell2.spriteId = -1;
                    materialCell2.userData = null;
                }
            }
            // The price text is a fixed prefix followed by the raw long value.
            priceLabel.setText("\u6d88\u8017\u94f6\u5e01\uff1a" + recipe.price);
        } else {
            nameLabel.setText("");
            powerLabel.setText("");
            material1Label.setText("");
            material2Label.setText("");
            priceLabel.setText("");
            materialCell1.spriteId = -1;
            materialCell1.userData = null;
            materialCell2.spriteId = -1;
            materialCell2.userData = null;
        }
    }

    private static void openItemInfo(RankedPlayer player) {
        // Opens item details for a product or material, using its wins value and the current
        // entity id.
        ItemGridPanel.cellTemplate.showItem(Entity.current().id, false, player.wins, 0L);
    }

    private void populateRecipes(CraftRecipe[] recipes) {
        // Every recipe is reset before the filter, so one hidden by the level check is still left
        // deselected.
        recipeList.removeAll();
        for (int i = 0; i < recipes.length; i++) {
            CraftRecipe recipe = recipes[i];
            recipe.setSelected(false);
            recipe.setIcon(recipe.template.index);
            recipe.setBackground(5321, SpriteWidget.STYLE_FRAMED);
            recipe.setSize(68, 68);
            // Only recipes whose power is at most the entity's posX are listed: with posX 30, a
            // recipe with power 25 is shown and one with power 40 is skipped.
            if (recipe.template.power <= Entity.current().posX) {
                recipeList.add(recipe);
            }
        }
        // If the filter leaves nothing, the grid stays empty and a message is shown instead of a
        // layout.
        if (recipeList.getChildCount() > 0) {
            recipeList.arrangeGrid(555555, 1, 68, 10);
        } else {
            MessageOverlay.show("\u5f53\u524d\u7b49\u7ea7\u6ca1\u6709\u53ef\u6253\u9020\u7684\u88c5\u5907\uff01");
        }
    }

    private void clearSlotRecipes(int slotId) {
        // Deselects a slot's cached recipes and drops their materials. The recipe array itself
        // stays on the slot, so reopening the slot reuses it without a new request.
        CraftRecipe[] recipes = ((CraftSlot) slotCells.get(slotId)).recipes;
        if (recipes != null) {
            for (int i = 0; i < recipes.length; i++) {
                CraftRecipe recipe = recipes[i];
                recipe.setSelected(false);
                recipe.materials = null;
            }
        }
    }

    private void craftSelected() {
        // Sends a request keyed by the selected product's wins. It runs when a recipe is first
        // tapped and again after a successful craft, so the same recipe's data is asked for again.
        if (selectedRecipe != null) {
            ProtocolHandler.INSTANCE.sendRequest(Entity.current().id, selectedRecipe.template.wins);
        } else {
            MessageOverlay.show("\u8bf7\u9009\u62e9\u4e00\u4e2a\u88c5\u5907\uff01");
        }
    }

    private void refreshSelection() {
        if (selectedSlot != null) {
            // The first visit to a slot asks the server for its recipes; later visits refill the
            // grid from the cache.
            if (selectedSlot.recipes == null) {
                ProtocolHandler.INSTANCE.requestSlotRecipes(Entity.current().id, selectedSlot.slotIndex);
            } else {
                populateRecipes(selectedSlot.recipes);
            }
        }
    }

    public final void onMaterialsReceived(Packet packet) {
        // A reply that arrives with no recipe selected is ignored without being read.
        if (selectedRecipe != null) {
            if (packet.isSuccess()) {
                // Read order per entry: quantity, material count as a byte, then for each material
                // its template id, required, owned and icon index, then slotIndex. Every entry is
                // written into the selected recipe and redrawn.
                int count = packet.readInt();
                for (int i = 0; i < count; i++) {
                    CraftRecipe recipe = selectedRecipe;
                    recipe.quantity = packet.readInt();
                    Ingredient[] materials = new Ingredient[packet.readByte()];
                    recipe.materials = materials;
                    Entity entity = Entity.current();
                    for (int j = 0; j < materials.length; j++) {
                        int templateId = packet.readInt();
                        RankedPlayer reagent = entity.inventory.createItem(templateId);
                        Ingredient ingredient = new Ingredient(reagent);
                        materials[j] = ingredient;
                        ingredient.required = packet.readInt();
                        ingredient.owned = packet.readInt();
                        // The icon index is stored on the item after the Ingredient wraps it;
                        // readRecipeData later copies it into the cell's spriteId.
                        reagent.index = packet.readInt();
                    }
                    recipe.slotIndex = packet.readByte();
                    readRecipeData(recipe);
                }
            } else {
                MessageOverlay.show(packet.readString());
            }
        }
    }

    @Override
    public final void paintSelf(Renderer renderer, int x, int y, int clipLen) {
        // ImageCache.refresh runs before the lookup, and a missing background is simply not drawn.
        super.paintSelf(renderer, x, y, clipLen);
        ImageCache.refresh();
        SpriteImage bg = ImageCache.get(2094);
        if (bg != null) {
            bg.drawFrame(renderer, x, y, 0);
        }
    }

    @Override
    public final void onShow() {
        // The layout is built once. The screen size comes from background image 2094, which is
        // loaded here so paintSelf can fetch it later.
        if (needsInit) {
            SpriteImage bg = ImageCache.load(2094, true);
            setSize(bg.getImageWidth(), bg.getImageHeight());

            header.setSize(80, 80);
            // Cell in the top-right corner; tapping it closes the screen in onHit.
            header.setPosition(getWidth() - header.getWidth(), 0);
            add(header);

            recipeList.setPosition(199, 90);
            recipeList.setScrollDirection(1);
            recipeList.setSize(100, 335);
            add(recipeList);

            nameLabel.setPosition(430, 97);
            add(nameLabel);

            powerLabel.setPosition(430, 137);
            add(powerLabel);

            material1Label.setPosition(377, 324);
            add(material1Label);

            material2Label.setPosition(515, 324);
            add(material2Label);

            priceLabel.setPosition(400, 365);
            add(priceLabel);

            craftButton.setPosition(422, 400);
            craftButton.setOverlay(3419, 1, 3419, 0);
            craftButton.setDefaultIcons(4523, 4523);
            add(craftButton);

            materialCell1.setPosition(371, 243);
            materialCell1.setSize(68, 68);
            materialCell2.setPosition(505, 243);
            materialCell2.setSize(68, 68);

            materialCell1.setBackground(-1, SpriteWidget.STYLE_BORDERLESS);
            materialCell2.setBackground(-1, SpriteWidget.STYLE_BORDERLESS);
            add(materialCell1);
            add(materialCell2);

            // Creates and adds slots with ids 1 to 20, all in one button group. Only ids 1 to 7
            // get overlays and positions below: ids 7, 6 and 5 in the left column and ids 1 to 4
            // in the right, 90 px apart.
            for (byte id = 1; id <= 20; id++) {
                CraftSlot slot = new CraftSlot(id);
                slot.setStyle((byte) 2);
                slot.setGroup(slotListener);
                slot.setSize(68, 68);
                slotCells.put(id, slot);
                add(slot);
            }

            ((CraftSlot) slotCells.get(7)).setOverlay(3109, 0, 3109, 7);
            ((CraftSlot) slotCells.get(6)).setOverlay(3109, 1, 3109, 8);
            ((CraftSlot) slotCells.get(5)).setOverlay(3109, 2, 3109, 9);
            ((CraftSlot) slotCells.get(1)).setOverlay(3109, 3, 3109, 10);
            ((CraftSlot) slotCells.get(2)).setOverlay(3109, 4, 3109, 11);
            ((CraftSlot) slotCells.get(3)).setOverlay(3109, 5, 3109, 12);
            ((CraftSlot) slotCells.get(4)).setOverlay(3109, 6, 3109, 13);

            ((CraftSlot) slotCells.get(7)).setPosition(55, 110);
            ((CraftSlot) slotCells.get(6)).setPosition(55, 200);
            ((CraftSlot) slotCells.get(5)).setPosition(55, 290);
            ((CraftSlot) slotCells.get(1)).setPosition(675, 65);
            ((CraftSlot) slotCells.get(2)).setPosition(675, 155);
            ((CraftSlot) slotCells.get(3)).setPosition(675, 245);
            ((CraftSlot) slotCells.get(4)).setPosition(675, 335);

            needsInit = false;
        }
        // Every show recenters the screen, clears the detail area and the selection, and reselects
        // slot 7, which loads its recipes.
        centerOnScreen();

        readRecipeData(null);
        selectedRecipe = null;

        selectedSlot = (CraftSlot) slotCells.get(7);
        selectedSlot.setSelected(true);
        refreshSelection();

        // World rendering is switched off only when the screen fills the display in both
        // dimensions; onHide switches it back on in every case.
        if (EngineDispatcher.getScreenWidth() <= getWidth() && EngineDispatcher.getScreenHeight() <= getHeight()) {
            GameScreen.world.setRenderingEnabled(false);
        }
    }

    public final void onCraftResult(Packet packet) {
        // On success, the table updates in the packet are applied before the selected recipe is
        // requested again. On failure, the packet carries the message text.
        if (packet.isSuccess()) {
            MessageOverlay.show("\u6253\u9020\u88c5\u5907\u6210\u529f\uff01");
            ProtocolHandler.readTableUpdates(packet);
            craftSelected();
        } else {
            MessageOverlay.show(packet.readString());
        }
    }

    @Override
    public final void setVisible(boolean show) {
        // Only opening is gated: showing requires task 500 to be unlocked, while hiding always
        // goes through.
        if (show && !TaskManager.INSTANCE.isUnlocked((short) 500)) {
            MessageOverlay.show("\u8bf7\u5347\u7ea7\u6216\u505a\u4efb\u52a1\u5f00\u542f\u7cfb\u7edf\uff01");
            return;
        }
        super.setVisible(show);
    }

    /**
     * Read order is: count, then per recipe its template id, name, subTier, grade, power (short),
     * price (long) and icon index. All recipes of one reply share a new PartButtonGroup.
     */
    public final void onRecipesReceived(Packet packet) {
        // The reply is dropped unread when no slot is selected.
        if (selectedSlot != null) {
            if (packet.isSuccess()) {
                int count = packet.readInt();
                CraftSlot slot = selectedSlot;
                CraftRecipe[] recipes = new CraftRecipe[count];
                slot.recipes = recipes;
                Entity entity = Entity.current();
                PartButtonGroup listener = new PartButtonGroup();
                for (int i = 0; i < count; i++) {
                    int templateId = packet.readInt();
                    RankedPlayer product = entity.inventory.createItem(templateId);
                    CraftRecipe recipe = new CraftRecipe(product);
                    recipes[i] = recipe;
                    recipe.template.name = packet.readString();
                    recipe.template.subTier = packet.readByte();
                    recipe.template.grade = packet.readByte();
                    recipe.template.power = packet.readShort();
                    recipe.price = packet.readLong();
                    recipe.template.index = packet.readInt();
                    recipe.setGroup(listener);
                }
                // Sorting happens in the array cached on the slot, so later visits reuse the
                // sorted order.
                Arrays.sort(recipes);
                populateRecipes(recipes);
            } else {
                MessageOverlay.show(packet.readString());
            }
        }
    }

    @Override
    public final void onHide() {
        // Refreshes and releases the image cache, then clears the materials of slots 1 to 7, the
        // slots placed on screen.
        ImageCache.refresh();
        ImageCache.release();
        clearSlotRecipes(7);
        clearSlotRecipes(6);
        clearSlotRecipes(5);
        clearSlotRecipes(1);
        clearSlotRecipes(2);
        clearSlotRecipes(3);
        clearSlotRecipes(4);
        GameScreen.world.setRenderingEnabled(true);
    }

    @Override
    public final void onHit(Widget child, TouchEvent touch) {
        // Checks run in order: close cell, craft button, material cells, then slots and recipes
        // matched by exact class.
        if (header.equals(child)) {
            setShown(false);
        } else if (craftButton == child) {
            if (selectedRecipe != null) {
                CraftConfirmCallback callback = new CraftConfirmCallback(this);
                String name = HtmlTags.colored(selectedRecipe.template.name,
                        ((Integer) ProtocolHandler.intTable.get(selectedRecipe.template.subTier)).intValue());
                String message = confirmPrompt.replace("#equipName#", name);
                // Shows the confirmation with the prompt and two button labels;
                // CraftConfirmCallback acts only on button 0.
                dialog.showThreeButtons(message, "\u662f", "\u5426", callback);
            } else {
                MessageOverlay.show("\u8bf7\u9009\u62e9\u4e00\u4e2a\u88c5\u5907\uff01");
            }
        } else if (materialCell1 == child || materialCell2 == child) {
            // A material cell that holds no ingredient ignores the tap.
            Ingredient ingredient = (Ingredient) child.userData;
            if (ingredient != null) {
                openItemInfo(ingredient.item);
            }
        } else {
            Class type = child.getClass();
            // Matches by exact class, and tapping the slot that is already selected does nothing.
            // Switching slots loads the new slot's recipes and clears the selected recipe and the
            // details.
            if (type == CraftSlot.class && selectedSlot != child) {
                selectedSlot = (CraftSlot) child;
                refreshSelection();
                selectedRecipe = null;
                readRecipeData(selectedRecipe);
            } else if (type == CraftRecipe.class) {
                CraftRecipe recipe = (CraftRecipe) child;
                // The first tap on a recipe selects it and sends the request; tapping the selected
                // recipe again opens its item details.
                if (child != selectedRecipe) {
                    selectedRecipe = recipe;
                    craftSelected();
                } else {
                    openItemInfo(recipe.template);
                }
            }
        }
    }

    // Entry points called by ProtocolHandler by packet id.

    /** Recipe list of the selected slot. */
    public final void handle8012(Packet packet) {
        onRecipesReceived(packet);
    }

    /** Craft result. */
    public final void handle8013(Packet packet) {
        onCraftResult(packet);
    }

    /** Materials of the selected recipe. */
    public final void handle8041(Packet packet) {
        onMaterialsReceived(packet);
    }
}

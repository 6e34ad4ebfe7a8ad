package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.player.CloudSync;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.RemappedBatcher;

/**
 * A framed table of the player's cloud data, of the player's country or of the world: the top
 * rows, then the rows around the player's own rank. Each row shows rank, flag, nickname and
 * points. While the sync works or has failed, the animated sync icon stands in its place.
 */
public class PlayersTable extends GuiElementFramed implements Player.CloudDataUpdateListener {

    private static final String TAG = PlayersTable.class.getName();

    protected static final int ROWS = Player.CloudData.TOP_TABLE_LENGTH + 1 + Player.CloudData.RANK_VICINITY_TABLE_LENGTH;

    protected BitmapFont font;
    protected boolean showWorld = false;
    protected Player.CloudData cloudData;
    /**
     * Set from the sync thread; the copy is taken on the drawing thread.
     */
    protected volatile boolean cloudDataUpdated = true;

    public PlayersTable(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent) {
        super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);

        final String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);
        font = FontsManager.getFont(fontName);

        Player.getInstance().registerCloudDataUpdateListener(this);
    }

    public void showWorldNotCountry(boolean world) {
        showWorld = world;
    }

    @Override
    public void cloudDataUpdateThreadUnsafeNotification() {
        cloudDataUpdated = true;
    }

    @Override
    public void updateAndDrawInsideFrame(RemappedBatcher batcher, float currentLocalTime,
            float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {
        if (cloudDataUpdated) {
            cloudDataUpdated = false;
            cloudData = Player.getInstance().getCloudData();
        }

        CloudSync.SYNC_STATE cloudSyncState = Player.getInstance().getCloudSyncState();
        if (cloudSyncState != CloudSync.SYNC_STATE.IDLE) {
            // The icon is 1.33 times as wide as it is tall, centred in the frame.
            float dy = heightInsideFrame * 0.4f;
            float dx = dy * 1.33f;
            StatsSummary.drawAnimatedSyncIcon(batcher, cloudSyncState, currentLocalTime,
                    xInsideFrame + (widthInsideFrame - dx) / 2f, yInsideFrame + (heightInsideFrame - dy) / 2f, dx, dy);
            return;
        }

        float rowHeight = heightInsideFrame / ROWS;
        font.setScale(1f);
        float fontScaleY = 0.6f * rowHeight / font.getCapHeight();
        font.setScale(0.7f * fontScaleY, fontScaleY);

        Player.PlayerCloudDatabaseData[] top = showWorld ? cloudData.playersWorldTopTable : cloudData.playersCountryTopTable;
        Player.PlayerCloudDatabaseData[] vicinity = showWorld ? cloudData.playerRankVicinityInWorldTable : cloudData.playersRankVicinityInCountryTable;

        // Rows run down from the top; the top table's rank is its place, the vicinity rows carry
        // their own. One empty row separates the two.
        font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1f);
        for (int i = 0; i < top.length; i++) {
            if (top[i].exists) {
                drawRow(batcher, top[i], i + 1, xInsideFrame, yInsideFrame + heightInsideFrame - (i + 1) * rowHeight, widthInsideFrame, rowHeight);
            }
        }
        font.setColor(1f, 1f, 1f, 1f);
        for (int i = 0; i < vicinity.length; i++) {
            if (vicinity[i].exists) {
                int rank = showWorld ? vicinity[i].rankWorld : vicinity[i].rankCountry;
                drawRow(batcher, vicinity[i], rank, xInsideFrame, yInsideFrame + heightInsideFrame - (top.length + 2 + i) * rowHeight, widthInsideFrame, rowHeight);
            }
        }
    }

    protected void drawRow(RemappedBatcher batcher, Player.PlayerCloudDatabaseData row, int rank, float x, float y, float width, float rowHeight) {
        float textY = y + 0.8f * rowHeight;
        font.draw(batcher, rank + ".", x, textY);

        KESprite flag = getFlagSprite(row.countryName);
        flag.draw(batcher, x + 0.12f * width, y + 0.1f * rowHeight,
                0.1f * width / flag.nominalDimensionsInPixels.x, 0.8f * rowHeight / flag.nominalDimensionsInPixels.y, 0f, true, 1f);

        font.draw(batcher, row.nickName, x + 0.25f * width, textY);
        font.draw(batcher, "" + row.points, x + 0.78f * width, textY);
    }
}

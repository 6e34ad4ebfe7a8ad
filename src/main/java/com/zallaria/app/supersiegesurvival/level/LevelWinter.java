/*
 * Winter level, index 2 on the WINTER battlefield, whose frames only update and draw the inherited
 * entities. During construction it copies the types from EnemyEntity.getEnemyEntities(), drops
 * Boss and stores the rest in permissibleEnemyEntities, which getPermissibleEnemyEntities returns
 * as is.
 */
package com.zallaria.app.supersiegesurvival.level;

import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.app.supersiegesurvival.entities.Boss;
import com.zallaria.app.supersiegesurvival.entities.EnemyEntity;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.RemappedBatcher;

import java.util.ArrayList;
import java.util.Arrays;

public class LevelWinter extends Level {
	private static final String TAG = LevelWinter.class.getName();
	
	private static final Battlefield.BATTLEFIELD_NAME BATTLEFIELD = Battlefield.BATTLEFIELD_NAME.WINTER;
	
	private static final int levelIndex = 2;

	protected EnemyEntity[] permissibleEnemyEntities;

	public LevelWinter(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
		setPermissibleEnemyEntities();
	}

	@Override
	protected Battlefield.BATTLEFIELD_NAME getBattleFieldName() {
		return BATTLEFIELD;
	}

	@Override
	public int getLevelIndex() {
		return levelIndex;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void updateAndRender(RemappedBatcher batcher) {
		updateAndRenderEntities(batcher);
	}

	@Override
	public EnemyEntity[] getPermissibleEnemyEntities() {
		return permissibleEnemyEntities;
	}

	private void setPermissibleEnemyEntities() {
		// remove Boss for this level
		ArrayList<EnemyEntity> enemyList = new ArrayList<EnemyEntity>(
				Arrays.asList(EnemyEntity.getEnemyEntities()));
		// Removal needs the ArrayList copy because the Arrays.asList view cannot shrink.
		// getClass() equality removes exact Boss instances only, and i-- re-checks the element
		// that slid into slot i, so no Boss is skipped.
		for (int i = 0; i < enemyList.size(); i++) {
			if (enemyList.get(i).getClass() == Boss.class) {
				enemyList.remove(i);
				i--;
			}
		}
		// The array is sized to what remains after filtering.
		permissibleEnemyEntities = enemyList.toArray(new EnemyEntity[enemyList
				.size()]);
	}
}

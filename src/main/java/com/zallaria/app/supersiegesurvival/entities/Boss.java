/*
 * Draws the boss aircraft with its own body and rotor. The sprites are chosen by front/back tilt,
 * and a health bar is drawn above it while it is alive. Its spawn sound plays on the first draw.
 * It fires missiles towards random on-screen points at its own distance instead of along its
 * velocity. It raises a line of dust when a landing is requested. The white trail is turned off
 * while it is healthy, but the black damage smoke from Aircraft still appears below half health.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

public class Boss extends Aircraft
{
    private static final String TAG = Boss.class.getName();

    public Program[] permissiblePrograms = {Program.airBoss};

    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean spawnSoundPlayed = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public Boss(Level level, Program movementProgram, float startLocalTime) {
        super(level, movementProgram, startLocalTime, BOSS_NOMINAL_WIDTH_IN_METERS);

        entityState.health = BOSS_HEALTH;
        entityState.fullHealth = BOSS_HEALTH;

        // The sound is tied to the first drawSprite call rather than to construction, so prototype
        // instances that are never drawn stay silent.
        spawnSoundPlayed = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void drawSprite(KESprite keSprite, RemappedBatcher batcher, boolean bShadow) {
        EntityState.Position2d pos2d = entityState.getPosition2d();

        float dist = pos2d.distance;

        // The rotor scale comes from the rotor sprite at the current distance and is jittered by
        // ±10% every frame. The last random argument to each rotor draw also changes every frame.
        float scale = level.getBattlefield().calculateSpriteScale(keSpriteBossRotorNormal, getNominalWidthInMeters(), dist);

        // Randomised rotor scale
        scale *= MathUtils.random(0.9f, 1.1f);

        float x = pos2d.x;
        float y = pos2d.y;

        // A tilt beyond ±22 degrees picks the down or up pose, and anything from -22 to 22
        // inclusive uses the normal pose. Draw order decides overlap: when tilted down the rotor
        // is drawn over the body, and when tilted up the body is drawn over the rotor.
        if (entityState.angleFrontBackDegrees < -22.0f)
        {
            super.drawSprite(keSpriteBossDown, batcher, true);
            keSpriteBossRotorUpDown.draw(batcher, x, y, scale, entityState.angleDegrees, entityState.directionToTheRight, MathUtils.random(0.4f, 1.0f));
        }
        else if (entityState.angleFrontBackDegrees > 22.0f)
        {
            keSpriteBossRotorUpDown.draw(batcher, x, y, scale, entityState.angleDegrees, entityState.directionToTheRight, MathUtils.random(0.4f, 1.0f));
            super.drawSprite(keSpriteBossUp, batcher, true);
        }
        else
        {
            super.drawSprite(keSpriteBossNormal, batcher, true);
            keSpriteBossRotorNormal.draw(batcher, x, y, scale, entityState.angleDegrees, entityState.directionToTheRight, MathUtils.random(0.4f, 1.0f));
        }

        // Draw health bar for the Boss
        if (entityState.health > 0.0f)
        {
            float bossSpriteScale = level.getBattlefield().calculateSpriteScale(keSpriteBossNormal, getNominalWidthInMeters(), dist);
            // The bar sits above the position by 0.7 of the boss sprite's scaled pixel height.
            float yCorr = keSpriteBossNormal.nominalDimensionsInPixels.y * bossSpriteScale * 0.7f;

            float wFrame = level.getBattlefield().getVisibleWidth() * 0.1f;
            float h = wFrame * 0.15f;
            // The frame is 10% of the visible width and its height is 15% of that. Example: at
            // half health the bar is (0.03 + 0.485) = 0.515 of the frame. The 0.03 floor keeps a
            // sliver visible at very low health. The bar is drawn before the frame so the frame
            // overlays it.
            float wBar = (0.03f + 0.97f * entityState.health / entityState.fullHealth) * wFrame;

            keSpriteBossHealthBar.draw(batcher, x, y + yCorr, wBar, h, 1.0f);
            keSpriteBossHealthFrame.draw(batcher, x, y + yCorr, wFrame, h, 1.0f);
        }

        if (!spawnSoundPlayed) {
            keSoundBossSpawn.play();
            spawnSoundPlayed = true;
        }
    }

    @Override
    protected boolean shouldGenerateSmokeWhenHealthy() {
        return false;
    }

    @Override
    public void processShooting(float localTime) {
        // Create the missile
        if (entityState.shotRequestFlag) {
            entityState.shotRequestFlag = false;
            EntityState.Position3d startingPosPos = entityState.getPosition3d();
            Vector3 startingPos = new Vector3(startingPosPos.x, startingPosPos.y, startingPosPos.z);

            // Each missile aims at a random point, picked in the battlefield's 25 to 75 coordinate
            // range on both axes. That point is unprojected at the boss's own distance, and the
            // direction is the vector from the boss to it.
            float x2d = level.getBattlefield().calculateCoordinateX2d(MathUtils.random(25.0f, 75.0f));
            float y2d = level.getBattlefield().calculateCoordinateY2dAir(MathUtils.random(25.0f, 75.0f));

            Vector3 aimingInitialPoint = level.getBattlefield().unprojectForFixedDistance(x2d, y2d, startingPosPos.distance);
            Vector3 startDir = aimingInitialPoint.sub(startingPos);

            new Missile(level, startingPos, level.getBattlefield().getCameraPos(), startDir, localTime, true);
        }
    }

    @Override
    public void processLanding(float localTime) {
        if (entityState.landRequestFlag) {
            entityState.landRequestFlag = false;

            // Spawn dust wave
            EntityState.Position3d pos3d = entityState.getPosition3d();

            // Five puffs for i from 0 to 4: (i - 2) * 1.8 gives x offsets of -3.6, -1.8, 0, 1.8
            // and 3.6, each jittered by ±0.3. They sit about 3.5 below the boss and 1 further
            // along z, with slightly randomised size and tempo.
            for (int i = 0; i < 5; i++) {
                float x = pos3d.x + (i-2) * 1.8f + MathUtils.random(-0.3f, 0.3f);
                float y = pos3d.y - 3.5f + MathUtils.random(-0.5f, 0.5f);
                float tempo = 1.5f + MathUtils.random(-0.2f, 0.2f);
                float size = 3.0f + MathUtils.random(-0.5f, 0.5f);

                new Smoke(
                    true, level, localTime - 0.0f, Smoke.SMOKE_TYPE.DUST,
                    x, y, pos3d.z + 1.0f, size, tempo, 0.5f);
            }
        }
    }

    @Override
    public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
        // Lets the null-level prototype in EnemyEntity produce a live Boss.
        return new Boss(level, movementProgram, startLocalTime);
    }

    @Override
    public Program[] getPermissiblePrograms() {
        return permissiblePrograms;
    }
}

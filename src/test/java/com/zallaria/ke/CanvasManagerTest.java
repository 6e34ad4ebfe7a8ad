/*
 * Tests CanvasManager's switching and Canvas's local time without a running engine. NoEngine fakes
 * Gdx, and setUp builds a manager by hand with a created 'menu' canvas and two uncreated ones.
 * at() sets the shared time and runs one transition step. Screen appends each create, destroy,
 * allow and disallow to events, so the tests can check both which canvases were touched and in
 * what order.
 */
package com.zallaria.ke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * CanvasManager's transitions and Canvas's local time.
 */
public class CanvasManagerTest {

	/**
	 * Lifecycle and input calls as "name event", in the order they happened.
	 */
	private final List<String> events = new ArrayList<String>();
	private CanvasManager manager;

	private class Screen extends Canvas {
		/**
		 * Constructing a Canvas with the manager is all that makes 'level' and 'quit' switch
		 * targets and lets getCanvas find them; they are never stored in a field here.
		 */
		Screen(CanvasManager manager, String name) {
			super(manager, name);
		}
		@Override public void create() { events.add(name + " create"); }
		@Override public void updateAndRender(RemappedBatcher batcher) {}
		@Override public void pause() {}
		@Override public void resume() {}
		@Override public void destroy() { events.add(name + " destroy"); }
		@Override public void allowProcessingInput() { events.add(name + " allow"); }
		@Override public void disallowProcessingInput() { events.add(name + " disallow"); }
	}

	@Before
	public void setUp() {
		// Installed first, so Gdx.app, input and audio are fakes before any canvas code reaches
		// them.
		NoEngine.install();
		// createApp and disposeApp do nothing, and the manager's fields are filled in directly
		// below.
		manager = new CanvasManager() {
			@Override protected void createApp() {}
			@Override protected void disposeApp() {}
		};
		manager.canvases = new Hashtable<String, Canvas>();
		manager.nextCanvasSwitches = new ArrayList<>();
		manager.bCreated = true;
		manager.currentCanvas = new Screen(manager, "menu");
		// Only menu is created, so 'level create' shows up in events only when a switch reaches
		// that canvas.
		manager.currentCanvas.internalCreate(1200, 720);
		new Screen(manager, "level");
		new Screen(manager, "quit");
		// Drops whatever setup recorded, so each test sees only its own events.
		events.clear();
		// With shared time at 10, a 2 s fade queued now runs from 10 to 12, with its midpoint at
		// 11.
		manager.currentLocalTimeShared = 10f;
	}

	/**
	 * One frame at the given shared time: the manager advances any pending transition from it.
	 */
	private void at(float localTime) {
		manager.currentLocalTimeShared = localTime;
		manager.handleCanvasTransition();
	}

	@Test
	public void fadeSwitchesAtItsMidpointAndGivesInputBackAtItsEnd() {
		// Input is withdrawn as soon as the fade is queued, and the immediate switch to quit only
		// waits behind it.
		manager.switchCanvas("level", CanvasManager.CanvasTransition.CT_BLACK_FADE_OUT_FADE_IN, 2f);
		assertNull(NoEngine.inputProcessor);
		manager.switchCanvas("quit", CanvasManager.CanvasTransition.CT_IMMEDIATE, 0f);

		at(10.5f);
		assertEquals("menu", manager.currentCanvas.getName());
		// At 10.5, half of the 1 s fade-out has passed, and alpha is sqrt(0.5), about 0.707,
		// rather than a linear 0.5.
		assertEquals(Math.sqrt(0.5), manager.transitionFadingAlpha, 0.001);

		// Past the midpoint: the level is created, the queued switch to quit dropped, and the
		// fade-in timed from the midpoint.
		at(11.2f);
		assertEquals("level", manager.currentCanvas.getName());
		assertEquals("menu", manager.getPreviousCanvasName());
		assertEquals(1f, manager.transitionFadingAlpha, 0f);
		at(11.7f);
		assertEquals(0.5f, manager.transitionFadingAlpha, 0.001f);
		// Input stays withheld for the whole fade-in.
		assertNull(NoEngine.inputProcessor);

		at(12.3f);
		assertEquals(0f, manager.transitionFadingAlpha, 0f);
		assertTrue(manager.nextCanvasSwitches.isEmpty());
		assertSame(manager.currentCanvas, NoEngine.inputProcessor);
		// The old canvas is destroyed before the new one is created, and input is allowed last,
		// once the fade has ended.
		assertEquals(List.of("menu destroy", "level create", "level allow"), events.subList(events.size() - 3, events.size()));
		assertFalse(events.contains("quit create"));
	}

	@Test
	public void immediateSwitchesAtOnceAndDropsTheSwitchesQueuedAfterIt() {
		// Two immediate switches queued back to back: the first applies at the next step, and the
		// second is dropped even after a further step.
		manager.switchCanvas("level", CanvasManager.CanvasTransition.CT_IMMEDIATE, 0f);
		manager.switchCanvas("quit", CanvasManager.CanvasTransition.CT_IMMEDIATE, 0f);
		at(10f);
		at(10.1f);
		assertEquals("level", manager.currentCanvas.getName());
		assertSame(manager.currentCanvas, NoEngine.inputProcessor);
		assertFalse(events.contains("quit create"));
	}

	@Test
	public void unknownCanvasIsNotSwitchedTo() {
		// No canvas is registered under this name, so the step neither destroys nor creates
		// anything.
		manager.switchCanvas("nowhere", CanvasManager.CanvasTransition.CT_IMMEDIATE, 0f);
		at(10f);
		assertEquals("menu", manager.currentCanvas.getName());
		assertTrue(events.isEmpty());
	}

	@Test
	public void localTimeStartsAtTheFirstUpdateNeverGoesBackAndRestartsOnReset() {
		Canvas canvas = manager.getCanvas("level");
		// Created by hand here, outside any switch.
		canvas.internalCreate(1200, 720);
		assertEquals(0f, canvas.getCurrentLocalTime(), 0f);
		// Before the first update, touches are swallowed.
		assertTrue(canvas.touchDown(10, 10, 0, 0));

		// The first update only takes the shared time as its starting point, so local time stays
		// at 0.
		canvas.internalUpdateAndRender(null, 100f, 50f);
		assertEquals(0f, canvas.getCurrentLocalTime(), 0f);
		canvas.internalUpdateAndRender(null, 100.5f, 50.5f);
		assertEquals(0.5f, canvas.getCurrentLocalTime(), 0.0001f);
		// Shared time stepping back (the rebase after a pause) leaves the canvas time where it was.
		canvas.internalUpdateAndRender(null, 100.6f, 50.2f);
		// The step back from 50.5 to 50.2 adds only 0.0005 here. Later frames count from the lower
		// value: 50.2 to 50.3 adds 0.1.
		assertEquals(0.5005f, canvas.getCurrentLocalTime(), 0.0001f);
		canvas.internalUpdateAndRender(null, 100.7f, 50.3f);
		assertEquals(0.6005f, canvas.getCurrentLocalTime(), 0.0001f);

		// After a reset, the next update is a fresh start again: 60 gives 0 and 61 gives 1.
		canvas.resetLocalTime();
		canvas.internalUpdateAndRender(null, 110f, 60f);
		assertEquals(0f, canvas.getCurrentLocalTime(), 0f);
		canvas.internalUpdateAndRender(null, 111f, 61f);
		assertEquals(1f, canvas.getCurrentLocalTime(), 0.0001f);
	}

	@Test
	public void backExitsOnlyWhenNoElementTakesIt() {
		Canvas canvas = manager.getCanvas("level");
		canvas.internalCreate(1200, 720);
		canvas.internalUpdateAndRender(null, 100f, 50f);
		// No element claims BACK, so the canvas reports the key handled and calls exit on the fake
		// app.
		assertTrue(canvas.keyDown(com.badlogic.gdx.Input.Keys.BACK));
		assertTrue(NoEngine.calls(com.badlogic.gdx.Gdx.app).contains("exit"));

		// Reinstalling empties the call logs, so the next check sees only what follows.
		NoEngine.install();
		// An element whose keyDown returns true takes BACK, so the canvas must not exit.
		canvas.addGuiElement(new KEGuiElement(canvas, canvas.standardGuiLayout, 0, 0, 10, 10) {
			@Override public boolean keyDown(int keycode) { return true; }
		});
		assertTrue(canvas.keyDown(com.badlogic.gdx.Input.Keys.BACK));
		assertFalse(NoEngine.calls(com.badlogic.gdx.Gdx.app).contains("exit"));
	}
}

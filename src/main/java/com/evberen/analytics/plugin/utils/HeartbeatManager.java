/*
 * A process-wide singleton runs at most one repeating heartbeat task on a single daemon thread.
 * startPulse cancels the previous task and schedules beat. beat copies the session tags and adds
 * the machine's player tags, the event type, session id, play state and the next counter value. It
 * then passes the event to EventQueueManager and gives the result to StateMachine.handle.
 * startPulse, stopPulse and beat all synchronize on the instance, so a stop or restart never
 * overlaps a beat.
 */
package com.evberen.analytics.plugin.utils;

import com.evberen.analytics.plugin.events.DaemonThreadFactory;
import com.evberen.analytics.plugin.events.EventQueueManager;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.analytics.plugin.intf.ConfigCallBack;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.evberen.plugin.vplayer.events.EventContextKeys;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues a heartbeat event for the open play session at the config's heartbeat rate (seconds, 120
 * when unset), the first one at once. The counter is shared with the player events, so both
 * number one sequence.
 */
public final class HeartbeatManager {

	private static final HeartbeatManager INSTANCE = new HeartbeatManager();

	/**
	 * With a fixed rate, a beat that overruns delays the next one rather than running beside it.
	 */
	private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1,
			new DaemonThreadFactory());

	/**
	 * getHbCount exposes this counter so other events draw from it too. With nothing else counted,
	 * the first heartbeat carries 1.
	 */
	private final AtomicInteger hbCount = new AtomicInteger(0);

	/**
	 * Guarded by the instance lock. Null means no pulse is running, which beat checks before
	 * sending.
	 */
	private ScheduledFuture<?> pulse;

	private HeartbeatManager() {
	}

	public static HeartbeatManager instance() {
		return INSTANCE;
	}

	public AtomicInteger getHbCount() {
		return hbCount;
	}

	/**
	 * Replaces any pulse already running.
	 */
	public synchronized void startPulse(ConfigCallBack config, final StateMachine machine,
			final Long sessionId, final Map<String, String> tags) {
		stopPulse();
		// Example: with a rate of 30, beats go out at 0, 30, 60 seconds and so on. A rate of zero
		// or less makes scheduleAtFixedRate throw IllegalArgumentException after the old pulse has
		// already been stopped.
		long rate = config.getHeartBeatRate() == null ? 120 : config.getHeartBeatRate();
		pulse = executorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				beat(machine, sessionId, tags);
			}
		}, 0, rate, TimeUnit.SECONDS);
	}

	public synchronized void stopPulse() {
		if (pulse != null) {
			// false does not interrupt a running beat, and because both methods hold the lock,
			// cancel only runs between beats.
			pulse.cancel(false);
			pulse = null;
		}
	}

	private synchronized void beat(StateMachine machine, Long sessionId, Map<String, String> tags) {
		// A beat that was waiting while the pulse stopped sends nothing.
		if (pulse == null) {
			return;
		}
		try {
			Map<String, String> event = new LinkedHashMap<String, String>(tags);
			// Player tags go in after the session tags and overwrite any shared key; the fixed
			// keys below then overwrite both.
			event.putAll(machine.getPlayerTags(machine.getCurrentDuration(), -1, -1));
			event.put(EventContextKeys.EVENT_TYPE.getParamKey(), EventContextKeys.HEART_BEAT.getParamKey());
			event.put(ContextKeys.PLAY_SESSION_KEY.getParamKey(), String.valueOf(sessionId));
			event.put(ContextKeys.PLAYER_STATE.getParamKey(), machine.getCurrentPlayState());
			event.put(ContextKeys.EVENT_COUNTER.getParamKey(), String.valueOf(hbCount.incrementAndGet()));
			machine.handle(EventQueueManager.instance().handleEvent(event));
		} catch (Throwable ignore) {
			// the scheduler would cancel a repeating task that throws
		}
	}
}

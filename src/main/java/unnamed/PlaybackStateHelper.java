/*
 * Static pass-through helpers for android.media.session.PlaybackState, its Builder, CustomAction
 * and CustomAction.Builder, so callers can create, fill, build and read playback states through
 * one class. The usual order is to create a builder, apply the setters and add built custom
 * actions, then call buildPlaybackState. Each helper makes exactly one platform call and adds no
 * checks or defaults.
 */
package unnamed;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public abstract class PlaybackStateHelper
{
    /**
     * The custom action must already be built with buildCustomAction; each call appends it to the
     * builder's action list.
     */
    public static void addCustomAction(final PlaybackState.Builder builder, final PlaybackState.CustomAction customAction) {
        builder.addCustomAction(customAction);
    }
    
    public static PlaybackState.CustomAction buildCustomAction(final PlaybackState.CustomAction.Builder customActionBuilder) {
        return customActionBuilder.build();
    }
    
    public static PlaybackState buildPlaybackState(final PlaybackState.Builder builder) {
        return builder.build();
    }
    
    public static PlaybackState.Builder createPlaybackStateBuilder() {
        return new PlaybackState.Builder();
    }
    
    /**
     * The action is the identifier sent back to the session, the name is the label shown to users,
     * and the icon is a drawable resource id.
     */
    public static PlaybackState.CustomAction.Builder createCustomActionBuilder(final String action, final CharSequence name, final int icon) {
        return new PlaybackState.CustomAction.Builder(action, name, icon);
    }
    
    /**
     * Returns the action identifier, not the display name; getCustomActionLabel returns the name.
     */
    public static String getCustomActionName(final PlaybackState.CustomAction customAction) {
        return customAction.getAction();
    }
    
    /**
     * The result is a bit mask of PlaybackState ACTION_ flags.
     */
    public static long getActions(final PlaybackState playbackState) {
        return playbackState.getActions();
    }
    
    public static long getActiveQueueItemId(final PlaybackState playbackState) {
        return playbackState.getActiveQueueItemId();
    }
    
    public static long getBufferedPosition(final PlaybackState playbackState) {
        return playbackState.getBufferedPosition();
    }
    
    public static List<PlaybackState.CustomAction> getCustomActions(final PlaybackState playbackState) {
        return playbackState.getCustomActions();
    }
    
    public static CharSequence getErrorMessage(final PlaybackState playbackState) {
        return playbackState.getErrorMessage();
    }
    
    public static Bundle getExtras(final PlaybackState.CustomAction customAction) {
        return customAction.getExtras();
    }
    
    public static int getIcon(final PlaybackState.CustomAction customAction) {
        return customAction.getIcon();
    }
    
    /**
     * Elapsed-realtime timestamp at which the value from getPosition was last set.
     */
    public static long getLastPositionUpdateTime(final PlaybackState playbackState) {
        return playbackState.getLastPositionUpdateTime();
    }
    
    public static CharSequence getCustomActionLabel(final PlaybackState.CustomAction customAction) {
        return customAction.getName();
    }
    
    public static float getPlaybackSpeed(final PlaybackState playbackState) {
        return playbackState.getPlaybackSpeed();
    }
    
    public static long getPosition(final PlaybackState playbackState) {
        return playbackState.getPosition();
    }
    
    /**
     * Returns one of the PlaybackState STATE_ constants.
     */
    public static int getState(final PlaybackState playbackState) {
        return playbackState.getState();
    }
    
    public static void setActions(final PlaybackState.Builder builder, final long actions) {
        builder.setActions(actions);
    }
    
    /**
     * Queue item id of the item that is playing now.
     */
    public static void setActiveQueueItemId(final PlaybackState.Builder builder, final long activeQueueItemId) {
        builder.setActiveQueueItemId(activeQueueItemId);
    }
    
    public static void setBufferedPosition(final PlaybackState.Builder builder, final long bufferedPosition) {
        builder.setBufferedPosition(bufferedPosition);
    }
    
    public static void setErrorMessage(final PlaybackState.Builder builder, final CharSequence errorMessage) {
        builder.setErrorMessage(errorMessage);
    }
    
    public static void setExtras(final PlaybackState.CustomAction.Builder customActionBuilder, final Bundle extras) {
        customActionBuilder.setExtras(extras);
    }
    
    /**
     * Position is in milliseconds as of updateTime, and speed is a multiple of the normal rate
     * that is negative when rewinding.
     */
    public static void setState(final PlaybackState.Builder builder, final int state, final long position, final float playbackSpeed, final long updateTime) {
        builder.setState(state, position, playbackSpeed, updateTime);
    }
}

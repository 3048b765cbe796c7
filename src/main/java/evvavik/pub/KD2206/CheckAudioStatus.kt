package evvavik.pub.KD2206

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import com.evvavik.dev.R

/**
 * The headset-port device hears the phone only at full media volume, and after a garbled start it
 * has to be plugged in again: these checks say which dialog is due, and show it.
 */
class CheckAudioStatus {
    companion object {
        /** Request code of the sound settings opened from the raise-volume dialog; the activity checks again on return. */
        const val REQUEST_VOLUME = 187
        private var dialog: AlertDialog? = null

        /** RaiseVolume while something is plugged in and the media volume is not full. */
        fun checkPlugDialog(headsetPlugged: Boolean, context: Context): VolumeDialog =
            if (headsetPlugged && !volumeFull(context)) VolumeDialog.RaiseVolume else VolumeDialog.None

        /** For the KD-2206 plugged in: RaiseVolume below full volume, else Replug after three packets out of the flow. */
        fun checkDialog(deviceName: String?, headsetPlugged: Boolean, context: Context): VolumeDialog {
            if (!headsetPlugged || deviceName != KD2206FlowChecker.DEVICE_NAME) return VolumeDialog.None
            if (!volumeFull(context)) return VolumeDialog.RaiseVolume
            return if (KD2206FlowChecker.errors >= 3) VolumeDialog.Replug else VolumeDialog.None
        }

        fun showRaiseVolumeDialog(context: Context) {
            show(context, R.string.raise_volume, true)
        }

        fun showReplugDialog(context: Context) {
            KD2206FlowChecker.errors = 0
            show(context, R.string.replug_device, false)
        }

        private fun volumeFull(context: Context): Boolean {
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audio.getStreamVolume(AudioManager.STREAM_MUSIC) >= audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }

        private fun show(context: Context, message: Int, withSettings: Boolean) {
            if (dialog?.isShowing == true) return
            val builder = AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
            if (withSettings && context is Activity) {
                builder.setNeutralButton(R.string.open_settings) { _, _ ->
                    context.startActivityForResult(Intent(Settings.ACTION_SOUND_SETTINGS), REQUEST_VOLUME)
                }
            }
            dialog = builder.show()
        }
    }
}

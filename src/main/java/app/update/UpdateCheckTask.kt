package app.update

import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import api.ApiClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ixtanex.djarcade.MainActivity
import org.ixtanex.djarcade.R

/** The update check: offers the published version when it is newer than this app. */
class UpdateCheckTask(private val activity: MainActivity) {
    suspend fun execute() {
        val latest = try {
            ApiClient.getLatestAppVersion()
        } catch (_: Exception) {
            return
        }
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        if (latest.versionCode <= PackageInfoCompat.getLongVersionCode(info)) return
        MaterialAlertDialogBuilder(activity)
            .setTitle(activity.getString(R.string.update_title, latest.versionName))
            .setMessage(latest.notes)
            .setPositiveButton(R.string.update_open) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.apkUrl)))
            }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }
}

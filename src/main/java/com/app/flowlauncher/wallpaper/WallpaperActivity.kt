/*
 * onCreate asks WallpaperHelper to refresh and load its cache, and the helper reports back through
 * the WallpaperHelperListener methods. hideLoading and onResume both rebuild the tile list from
 * the files that exist on disk. A tap or a gallery pick only records pickedFile and shows the
 * confirmation sheet. changeWallpaper then applies that file, saves its path and refreshes the
 * list so the Selected label moves.
 */
package com.app.flowlauncher.wallpaper

import android.app.WallpaperManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivityWallpaperBinding
import com.app.flowlauncher.databinding.WallpaperItemLayoutBinding
import com.app.flowlauncher.homeScreen.WallpaperHelperListener
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import javax.inject.Inject

/**
 * Lists the wallpapers WallpaperHelper caches in filesDir (1.jpg up to images_count.jpg, then
 * custom.jpg) after a gallery tile; a tapped one is set once WallpaperConfBottomSheet confirms.
 */
class WallpaperActivity : BaseActivity(), WallpaperHelperListener {

    private lateinit var binding: ActivityWallpaperBinding
    private lateinit var wallpaperHelper: WallpaperHelper
    private val adapter = WallpaperAdapter()
    /**
     * Set by pick and read by changeWallpaper. While it is null, changeWallpaper does nothing.
     */
    private var pickedFile: File? = null

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    /** A gallery image is saved as custom.jpg and picked. */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bitmap = uri?.let { contentResolver.openInputStream(it)?.use(BitmapFactory::decodeStream) }
        // A cancelled pick gives a null uri and ends here. If decoding or saveImage yields null,
        // nothing is picked; otherwise the returned path becomes the picked file.
        bitmap?.let { wallpaperHelper.saveImage(it) }?.let { pick(File(it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWallpaperBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.wallpaperRecycler.adapter = adapter

        wallpaperHelper = WallpaperHelper(this)
        // Started before the list is first drawn. onResume shows whatever files already exist, and
        // hideLoading redraws the list when fetching ends.
        wallpaperHelper.refreshWallCache()
        wallpaperHelper.retrieveImageFilesFromCache()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onDestroy() {
        wallpaperHelper.clearContext()
        super.onDestroy()
    }

    private fun refreshList() {
        // images_count comes from Remote Config as text. A value that is not a number counts as 0,
        // which leaves custom.jpg as the only candidate.
        val count = FirebaseRemoteConfig.getInstance().getString("images_count").toIntOrNull() ?: 0
        // With a count of 3, the candidates are 1.jpg, 2.jpg, 3.jpg and custom.jpg. The filter
        // drops any that are not on disk yet, so the order stays numbered files first, then
        // custom.jpg.
        adapter.files = ((1..count).map { File(filesDir, "$it.jpg") } + File(filesDir, "custom.jpg")).filter { it.exists() }
        // The adapter compares this against each file's path to decide where the Selected label
        // goes.
        adapter.selected = wallpaperHelper.getSelectedWallpaper()
        // The whole list is redrawn because files can appear, disappear or change content between
        // refreshes.
        adapter.notifyDataSetChanged()
    }

    private fun pick(file: File) {
        pickedFile = file
        WallpaperConfBottomSheet().show(supportFragmentManager, "")
    }

    /** Sets the picked file as the system wallpaper and saves its path. */
    fun changeWallpaper() {
        val file = pickedFile ?: return
        // The file is decoded on the calling thread, and WallpaperManager then replaces the system
        // wallpaper with the bitmap.
        WallpaperManager.getInstance(this).setBitmap(file.inputStream().use(BitmapFactory::decodeStream))
        sharedPreferencesHelper.backgroundImageFile = file.path
        refreshList()
    }

    // WallpaperHelper calls showLoading from its IO coroutine.
    override fun showLoading() = runOnUiThread { binding.loading.visibility = View.VISIBLE }

    override fun hideLoading() = runOnUiThread {
        binding.loading.visibility = View.GONE
        // Fetching has ended, so the list is rebuilt to include newly cached files.
        refreshList()
    }

    /** Position 0 is the gallery tile, then one tile per file. */
    private inner class WallpaperAdapter : RecyclerView.Adapter<WallpaperAdapter.Holder>() {
        var files = emptyList<File>()
        var selected = ""

        /**
         * One more than the file count, for the gallery tile at position 0.
         */
        override fun getItemCount() = files.size + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(WallpaperItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * position - 1 maps a tile to its file. At position 0, getOrNull gives null, which bind
         * turns into the gallery tile.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(files.getOrNull(position - 1))

        inner class Holder(private val binding: WallpaperItemLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(file: File?) {
                if (file == null) {
                    // Clears any thumbnail left over from a file this reused holder showed before.
                    Glide.with(binding.thumb).clear(binding.thumb)
                    binding.label.text = "Choose from gallery"
                    binding.label.visibility = View.VISIBLE
                    // Only image MIME types are offered. The result comes back to pickImage.
                    binding.root.setOnClickListener { pickImage.launch("image/*") }
                    return
                }
                // Keyed by modification time so a rewritten custom.jpg shows anew.
                Glide.with(binding.thumb).load(file).signature(ObjectKey(file.lastModified())).into(binding.thumb)
                binding.label.text = "Selected"
                // Set on every file tile, not only the selected one, because reused holders would
                // otherwise keep an old Selected label.
                binding.label.visibility = if (file.path == selected) View.VISIBLE else View.GONE
                binding.root.setOnClickListener { pick(file) }
            }
        }
    }
}

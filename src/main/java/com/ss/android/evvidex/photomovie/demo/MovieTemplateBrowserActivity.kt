/*
 * Demo screen that lists photo-movie templates in a horizontal row and previews them in an
 * embedded PhotoMoviePlayFragment. Templates are fetched from the template repository on a
 * background coroutine and given to the adapter on the main thread, and tapping one sends it to
 * the play fragment. The pick button opens the system image chooser, and the result is turned into
 * file paths, with content URIs resolved through the media store. Those paths reach the play
 * fragment as a material. initViews must run before loadTemplates, since showTemplates writes to
 * the adapter that initViews creates.
 */
package com.ss.android.evvidex.photomovie.demo

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.logDebug
import com.bytedance.bdtracker.logError
import com.bytedance.bdtracker.PhotoMovieMaterial
import com.bytedance.bdtracker.photoMovieService
import com.ss.android.evvidex.photomovie.R
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieTemplateBrowserActivity : AppCompatActivity() {

    private lateinit var templateListAdapter: TemplateListAdapter
    private lateinit var playFragment: PhotoMoviePlayFragment
    /**
     * Kept so onDestroy can cancel the fetch, because a GlobalScope coroutine is not tied to the
     * activity's lifetime.
     */
    private var loadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_browser)

        initViews()
        loadTemplates()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
    }

    private fun initViews() {
        // The cast requires the layout to host a PhotoMoviePlayFragment under this id, or a
        // ClassCastException is thrown here.
        playFragment = supportFragmentManager.findFragmentById(R.id.fragment) as PhotoMoviePlayFragment

        findViewById<Button>(R.id.pickBtn).setOnClickListener { launchFilePicker() }
        findViewById<Button>(R.id.makeBtn).setOnClickListener { playFragment.cancelMake() }
        
        templateListAdapter = TemplateListAdapter(listOf(), object : TemplateListAdapter.OnItemClickListener {
            override fun onItemClick(v: View, i: Int) {
                // i is the tapped row's adapter position, and the item found there is cast back to
                // PhotoMovieTemplate.
                playTemplate(templateListAdapter.items[i] as PhotoMovieTemplate)
            }
        })
        findViewById<RecyclerView>(R.id.listView).apply {
            layoutManager = LinearLayoutManager(this@MovieTemplateBrowserActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = templateListAdapter
        }
    }

    private fun playTemplate(template: PhotoMovieTemplate) {
        playFragment.setTemplate(template)
    }

    private fun loadTemplates() {
        val templateRepo = photoMovieService.templateRepository
        loadJob = GlobalScope.launch {
            try {
                val templates = templateRepo.listTemplates()
                // Adapter updates must happen on the main thread, so only the delivery of the
                // result is switched there.
                withContext(Dispatchers.Main) {
                    showTemplates(templates)
                }
            } catch (e: Exception) {
                // Any failure, including in the repository call, is only logged, and the list
                // stays empty.
                logError(e.toString())
            }
        }
    }

    private fun showTemplates (templates: List<PhotoMovieTemplate>) {
        logDebug("showTemplates:$templates")
        templateListAdapter.items = templates
        templateListAdapter.notifyDataSetChanged()
    }

    private fun launchFilePicker() {
        val i = Intent()
        i.type = "image/*"
        // With multiple selection allowed, several chosen images arrive as clipData, while a
        // single pick may arrive only as data.
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        i.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(i,"Select Picture"), pickRequestCode)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val paths = mutableListOf<String>()
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            if (data.clipData != null) {
                // Each clip item adds at most one path, and below KitKat no item is resolved at
                // all.
                for (i in 0 until data.clipData!!.itemCount) {
                    val imageUri = data.clipData!!.getItemAt(i).uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        paths.addAll(getPathsFromUri(imageUri))
                    }
                }
            } else if (data.data != null) {
                // A single content URI is resolved through the media store, like a multiple pick;
                // a file URI is already a path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data.data!!.scheme == ContentResolver.SCHEME_CONTENT) {
                    paths.addAll(getPathsFromUri(data.data!!))
                } else {
                    data.data?.path?.let { paths.add(it) }
                }
            }
            logDebug("onPickResult$paths")
            // This runs even when no path was resolved, so the material can hold an empty list.
            playFragment.setMaterial(PhotoMovieMaterial(paths))
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun getPathsFromUri(uri: Uri) : List<String> {
        val paths = mutableListOf<String>()
        var sel: String? = null
        var selArgs: Array<String>? = null
        var queryUri = uri

        // Document URIs are resolved to the media store entry by their image id
        if (uri.path!!.contains("/document/image:")) {
            queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // For example, a document id "image:42" gives the selection argument "42".
            selArgs = arrayOf(DocumentsContract.getDocumentId(uri).split(":")[1])
            sel = MediaStore.Images.Media._ID + "=?"
        }
        try {
            val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN)

            // When sel is still null, the original URI is queried directly with no selection.
            val cursor = contentResolver.query(queryUri, projection, sel, selArgs, null)
            // Only the first row is read, so each URI adds at most one path, taken from the DATA
            // column.
            if (cursor.moveToFirst()) {
                val imagePath = cursor.getString(cursor.getColumnIndex(projection[0]))
                paths.add(imagePath)
            }
            cursor.close()
        } catch (e: Exception) {
            // A failed query is logged, and the method returns whatever paths it had collected,
            // which here is none.
            logError(e.toString())
        }

        return paths
    }

    companion object {
        private var pickRequestCode = 1000
        private const val extraRequestCode = 1001
    }
}

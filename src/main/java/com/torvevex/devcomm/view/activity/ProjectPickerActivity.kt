/*
 * Lets the user pick a project and one of its tasks, then returns both to the calling activity.
 * ProjectSelectionView reports each choice through the listener callbacks, which keep the latest
 * project and task. The confirm button returns them as extras with RESULT_OK only when both are
 * set. The close button returns RESULT_CANCELED.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.entity.model.TaskModel
import com.torvevex.devcomm.widget.ProjectSelectionView
import com.google.android.material.button.MaterialButton

class ProjectPickerActivity : CoreActivity(), ProjectSelectionView.ProjectSelectionListener {
    private var selectedProject: Project? = null
    private var selectedTask: TaskModel? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_project_picker
    }

    override fun onCreate() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The close icon replaces the default up arrow, and pressing it cancels the pick in
        // onOptionsItemSelected.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        setToolbarTitle(R.string.title_select_project)
        findViewById<RelativeLayout>(R.id.rlToolbarCustomView).visibility = View.GONE
        findViewById<ProjectSelectionView>(R.id.viewProjectChooser).setProjectSelectionListener(this)
        findViewById<ProjectSelectionView>(R.id.viewProjectChooser).setProjectController(NetworkFactory.getProjectController(mActivity))
        findViewById<MaterialButton>(R.id.btnProjectSelection).setOnClickListener {
            // Pressing the button with either choice missing does nothing, and the screen stays
            // open.
            if (null != selectedProject && null != selectedTask) {
                val intent = Intent()
                // Both go in as extras under the companion keys, so callers must read them with
                // the same keys.
                intent.putExtra(BUNDLE_EXTRA_PROJECT, selectedProject)
                intent.putExtra(BUNDLE_EXTRA_TASK, selectedTask)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // Returning true for every item keeps any menu selection from reaching the superclass.
        return true
    }

    override fun onProjectSelected(selectedProject: Project) {
        // A new project replaces the old one, but the task chosen earlier is kept until another
        // task is reported.
        this.selectedProject = selectedProject
    }

    override fun onProjectTaskSelected(selectedTask: TaskModel) {
        this.selectedTask = selectedTask
    }

    companion object{
        /**
         * These are plain vals, not const, so Java code reaches them through the companion's
         * getters.
         */
        val BUNDLE_EXTRA_PROJECT = "key_bundle_extra_project"
        val BUNDLE_EXTRA_TASK = "key_bundle_extra_task"
    }
}

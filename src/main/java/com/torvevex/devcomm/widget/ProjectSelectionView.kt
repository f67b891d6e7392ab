/*
 * A compound Android view for picking a project from locally stored projects, and then one of that
 * project's tasks as returned by the network controller. Construction inflates the layout and
 * fills the project dropdown. Choosing a project clears the task fields and requests its tasks,
 * and the shared tasksResponseListener then fills the task dropdown and the client name. Both
 * picks are reported through projectSelectionListener. setProjectController must be called before
 * any project is chosen or loadProject runs.
 */
package com.torvevex.devcomm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.network.controller.ProjectController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.TaskEntity
import com.torvevex.devcomm.data.network.entity.model.TaskModel
import com.torvevex.devcomm.view.adapter.ProjectsBaseAdapter
import com.torvevex.devcomm.view.adapter.TasksBaseAdapter
import com.torvevex.networklib.listener.ResponseListener
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import com.rengwuxian.materialedittext.MaterialEditText

class ProjectSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var actProjectName: MaterialAutoCompleteTextView? = null
    private var actTaskNo: MaterialAutoCompleteTextView? = null
    private var edtProjectClientName: MaterialEditText? = null
    private var edtTaskTitle: MaterialEditText? = null
    /**
     * This is lateinit, so reading it before setProjectController is called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var projectController: ProjectController
    private lateinit var projectsAdapter: ProjectsBaseAdapter

    /**
     * The setter is private, so outside code assigns the listener through
     * setProjectSelectionListener. While it is null, picks are simply not reported.
     */
    var projectSelectionListener: ProjectSelectionListener? = null
        private set

    fun setProjectSelectionListener(listener: ProjectSelectionListener?) {
        projectSelectionListener = listener
    }
    var mRootView: View? = null

    /**
     * Kotlin runs this block before tasksResponseListener's initializer. That causes no failure,
     * because init only reads the listener later, inside a click handler.
     */
    init {
        init(attrs)
    }

    fun setProjectController(networkController: ProjectController) {
        this.projectController = networkController
    }

    val tasksResponseListener: ResponseListener<BaseEntity> =
        object : ResponseListener<BaseEntity> {
            override fun onResponse(entity: BaseEntity?) {
                // This expects the controller to deliver a TaskEntity; any other type throws
                // ClassCastException.
                val taskEntity = entity as TaskEntity
                val data = taskEntity.taskListModel.taskList
                // The hint shows the first task's short name as a sample entry. If the list is
                // empty, the earlier hint stays.
                if (data.isNotEmpty()) {
                    actTaskNo?.hint = data[0].shortName
                }
                actTaskNo?.setEnabled(true)
                edtProjectClientName?.setText(taskEntity.clientName)
                // Each response installs a fresh adapter, so the previous project's tasks are
                // replaced.
                actTaskNo?.setAdapter(TasksBaseAdapter(context, data.toMutableList()))
                actTaskNo?.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        val taskItem = parent.getItemAtPosition(position) as TaskModel
                        projectSelectionListener?.onProjectTaskSelected(taskItem)
                        actTaskNo?.setText(taskItem.shortName)
                        edtTaskTitle?.setText(taskItem.title)
                    }
            }
        }

    /**
     * Loads tasks for a known project id without a click, using the same response handling as a
     * dropdown pick.
     */
    fun loadProject(projectId: Long) {
        projectController.setResponseListener(tasksResponseListener)
        projectController.getProjectTasks(projectId)
    }

    fun init(attrs: AttributeSet?) {
        mRootView = inflate(getContext(), R.layout.content_project_selection, this)
        actProjectName = mRootView?.findViewById(R.id.act_project_name)
        actTaskNo = mRootView?.findViewById(R.id.act_task_no)
        edtProjectClientName = mRootView?.findViewById(R.id.edt_project_client_name)
        edtTaskTitle = mRootView?.findViewById(R.id.edt_task_title)

        val projectRepository = RepositoryFactory.getProjectRepository(getContext())
        // A null result becomes an empty list, so the dropdown is empty and nothing crashes.
        val projects = projectRepository.getProjects().orEmpty()
        projectsAdapter = ProjectsBaseAdapter(getContext(), projects)
        actProjectName?.setAdapter(projectsAdapter)
        actProjectName?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val projectItem = parent.getItemAtPosition(position) as Project
            projectSelectionListener?.onProjectSelected(projectItem)
            actProjectName?.setText(projectItem.name)
            edtTaskTitle?.setEnabled(true)
            edtTaskTitle?.setEnabled(true)
            // The listener is set again before each request, so this view gets the reply even if
            // the controller's listener was changed elsewhere.
            projectController.setResponseListener(tasksResponseListener)
            projectController.getProjectTasks(projectItem.id)
            // Clearing the task number and title keeps a task from the earlier project from
            // staying on screen.
            actTaskNo?.setText(null)
            actTaskNo?.requestFocus()
            edtTaskTitle?.setText(null)
        }
    }

    /**
     * onProjectSelected fires when a project is picked, before its tasks arrive.
     * onProjectTaskSelected fires when a task is picked from the loaded list.
     */
    interface ProjectSelectionListener {

        fun onProjectSelected(selectedProject: Project)
        fun onProjectTaskSelected(selectedTask: TaskModel)

    }
}

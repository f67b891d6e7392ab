/*
 * Base fragment that inflates the subclass layout and prepares shared helpers before handing over
 * to the subclass. The framework onCreateView fills rootView, mActivity, the activity factory and
 * the analytics manager, then calls the no-argument onCreateView. Subclasses must not touch these
 * lateinit fields before that call.
 */
package com.torvevex.devcomm.view.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.google.android.material.snackbar.Snackbar

abstract class CoreFragment : Fragment() {

    protected lateinit var rootView: View
    protected lateinit var mActivity: Activity
    protected lateinit var mActivityFactory: ActivityFactory
    protected lateinit var mFirebaseAnalyticsManager: FirebaseAnalyticsManager

    abstract fun getLayoutRes(): Int

    abstract fun onCreateView()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(getLayoutRes(), container, false)
        mActivity = requireActivity()
        mActivityFactory = ActivityFactory(mActivity)
        mFirebaseAnalyticsManager = FirebaseAnalyticsManager(mActivity)

        // Runs after every field is assigned, so subclass setup can use rootView and mActivity.
        onCreateView()

        return rootView
    }

    fun showSnackBar(message: String) {
        // Attaches to the activity content view, so it needs an attached activity, not this
        // fragment's view.
        val snackBar = Snackbar.make(requireActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        snackBar.show()
    }
}

package co.vellezo.offerwall.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.R

/**
 * Inflates the offer detail layout; its root is a ViewGroup the error view is added to.
 */
abstract class BaseFragment : Fragment() {

    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.ofw_fragment_offer_detail, container, false)
        return rootView
    }
}

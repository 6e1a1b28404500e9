/*
 * Hosts company selection: CompanyFragment fills the container, a search fragment can be stacked
 * over it, and a new company can be entered through CustomCompanyActivity. A company entered there
 * comes back via onActivityResult and is passed to IndustryViewModel.saveCompany. The outcome
 * arrives on industryViewModel.company: on success the Company is returned to the caller under
 * "EXTRA_COMPANY" and the activity finishes, and on error a toast is shown. A dismissSignal from
 * the view model also opens CustomCompanyActivity.
 */
package com.syvonix.finocustomerservice.mine.company

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Company
import com.syvonix.finocustomerservice.model.Resource
import com.syvonix.finocustomerservice.mine.company.industry.IndustryViewModel
import kotlinx.android.synthetic.main.activity_owing_company.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class OwingCompanyActivity : BaseActivity() {

    /**
     * ViewModelProviders keeps the same instance across configuration changes, so the pending save
     * and its signals survive recreation.
     */
    private val industryViewModel: IndustryViewModel by lazy {
        ViewModelProviders.of(this).get(IndustryViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_owing_company)
        initToolBar(tb_owing_company)

        tv_lost.setOnClickListener {
            startActivityForResult<CustomCompanyActivity>(REQUEST_CODE_CUSTOM_COMPANY)
        }

        // After recreation the fragment manager restores CompanyFragment by its tag, so the
        // existing one is attached again instead of a duplicate being added.
        val fragment = supportFragmentManager.findFragmentByTag(CompanyFragment::class.java.simpleName)
        if (fragment == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, CompanyFragment(), CompanyFragment::class.java.simpleName)
            }.commit()
        } else {
            supportFragmentManager.beginTransaction().apply {
                attach(fragment)
            }.commit()
        }

        supportFragmentManager.addOnBackStackChangedListener {
            // ll_content is shown only when exactly one fragment remains, which happens once the
            // search fragment has been popped.
            ll_content.visibility = if (supportFragmentManager.fragments.size == 1) View.VISIBLE else View.GONE
        }

        ll_search.setOnClickListener {
            ll_content.visibility = View.GONE
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fl_search, CompanySearchFragment(), CompanySearchFragment::class.java.simpleName)
                // The back stack entry lets Back remove the search fragment, and that change
                // triggers the listener above.
                addToBackStack(null)
            }.commit()
        }

        observe(industryViewModel.company) {
            when (it) {
                is Resource.Success<Company> -> {//新增公司成功
                    val intent = Intent()
                    intent.putExtra("EXTRA_COMPANY", it.data)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
                is Resource.Error -> {//新增公司失败
                    it.message?.let {
                        toast(it)
                    }
                }
            }
        }

        // After recreation the retained LiveData replays its last dismissSignal value to the new
        // observer; this flag ignores that first replay so CustomCompanyActivity is not opened a
        // second time.
        var skipRetainedSignal = savedInstanceState != null && industryViewModel.dismissSignal.value != null
        observe(industryViewModel.dismissSignal) {//没有公司，需创建
            if (skipRetainedSignal) {
                skipRetainedSignal = false
            } else {
                startActivityForResult<CustomCompanyActivity>(REQUEST_CODE_CUSTOM_COMPANY)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, such as leaving CustomCompanyActivity without saving, is ignored.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_CODE_CUSTOM_COMPANY -> {
                data?.let {
                    val company = it.getParcelableExtra<Company>("EXTRA_COMPANY")
                    // The saved outcome comes back through the company observer, which then
                    // finishes this activity or shows the error.
                    industryViewModel.saveCompany(company.catalog, company.name, company.addr)
                }
            }
        }
    }

    companion object {
        /**
         * Both launch points use this request code, and onActivityResult matches on it.
         */
        const val REQUEST_CODE_CUSTOM_COMPANY = 0x100
    }
}

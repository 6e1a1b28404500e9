/*
 * Runs a three-step password reset in one fragment container. ResetPasswordFragment is shown
 * first. A successful code fetch moves to VerifyCodeFragment, and a successful verification moves
 * to SetPasswordFragment. A successful reset shows a confirmation and closes the activity. Each
 * step is driven by observing a result on the activity-scoped RegisterViewModel, and the handlers
 * key fragments by their class simple name so existing instances are reused rather than
 * duplicated.
 */
package com.syvonix.finocustomerservice.mine.register

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Resource
import com.syvonix.finocustomerservice.mine.register.viewModel.RegisterViewModel
import kotlinx.android.synthetic.main.activity_swan_register.*

@Route(path = "/finocustomerservice/swanRegisterActivity")
class SwanRegisterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swan_register)
        initToolBar(tb_register)
        setTitle("")
        // Looking up the tag first avoids adding a second ResetPasswordFragment when the fragment
        // manager has restored one after recreation.
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag(
            ResetPasswordFragment::class.java.simpleName
        )
        if (fragment == null) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(
                R.id.container,
                ResetPasswordFragment(),
                ResetPasswordFragment::class.java.simpleName
            )
            fragmentTransaction.commit()
        } else {
            supportFragmentManager.beginTransaction()
                .show(fragment)
                .commit()
        }
        // Success advances to code entry, and an Error shows its message; other Resource states
        // fall through the when and do nothing.
        observe(registerVm.fetchCodeResult) {
            when (it) {
                is Resource.Success -> {
                    val fragment = supportFragmentManager.findFragmentByTag(
                        VerifyCodeFragment::class.java.simpleName
                    )
                    // A new fragment replaces whatever is in the container, while an existing
                    // tagged one is only shown and is not moved into the container.
                    if (fragment == null) {

                        val fragmentTransaction =
                            supportFragmentManager.beginTransaction().apply {
                                replace(
                                    R.id.container,
                                    VerifyCodeFragment(),
                                    VerifyCodeFragment::class.java.simpleName
                                )
                                // Putting the step on the back stack lets Back return to the reset
                                // form instead of leaving the activity.
                                addToBackStack(null)
                            }
                        fragmentTransaction.commit()
                    } else {
                        supportFragmentManager.beginTransaction()
                            .show(fragment)
                            .commit()
                    }

                }
                is Resource.Error -> {
                    // An error with a null message is ignored, with no toast.
                    it.message?.let { msg ->
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    }
                }

            }
        }

        // Verification success advances to setting the new password, in the same pattern as the
        // code fetch step.
        observe(registerVm.verifyCodeResult) { resource ->
            when (resource) {
                is Resource.Error -> {
                    resource.message?.let { msg ->
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    }
                }

                is Resource.Success -> {
                    val fragment = supportFragmentManager.findFragmentByTag(
                        SetPasswordFragment::class.java.simpleName
                    )
                    if (fragment == null) {

                        val fragmentTransaction =
                            supportFragmentManager.beginTransaction().apply {
                                replace(
                                    R.id.container,
                                    SetPasswordFragment(),
                                    SetPasswordFragment::class.java.simpleName
                                )
                                // Back from the password step returns to code verification.
                                addToBackStack(null)
                            }
                        fragmentTransaction.commit()
                    } else {
                        supportFragmentManager.beginTransaction()
                            .show(fragment)
                            .commit()
                    }
                }
            }
        }

        // Only this result ends the flow.
        observe(registerVm.resetPasswordResult){resource->
            when(resource){
                is Resource.Error->{
                    resource.message?.let { msg ->
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    }
                }
                is Resource.Success->{
                    Toast.makeText(this, getString(R.string.swan_modify_ok), Toast.LENGTH_SHORT).show()
                    // Finishing the activity discards the whole back stack of steps at once.
                    finish()
                }
            }
        }

    }

    // Being lazy, the view model is first fetched when onCreate registers the observers, after
    // super.onCreate. Scoping it to this activity makes any fragment that requests it with this
    // activity get the same instance.
    private val registerVm by lazy {
        ViewModelProviders.of(this).get(RegisterViewModel::class.java)
    }
}

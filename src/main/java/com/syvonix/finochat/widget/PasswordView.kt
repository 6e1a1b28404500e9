/*
 * A password field with an eye icon that switches the typed text between shown and masked. It also
 * has an optional leading icon and a hint, all set from XML attributes. The constructor inflates
 * the layout into this view, then reads the attributes and passes them to the setters, which store
 * each value and put it on the child views. Callers read the trimmed text with getContent or
 * subscribe to textChange for later edits.
 */
package com.syvonix.finochat.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.DrawableCompat

import com.syvonix.finochat.sdkcommon.R

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable

/**
 * 带掩码显示处理的密码输入框
 * */
class PasswordView : RelativeLayout {

    /**
     * Put on the eye icon only by the reveal tap, so a new value here shows from the next reveal
     * on.
     */
    private var showDrawable: Drawable? = null
    private var hideDrawable: Drawable? = null
    private var iconDrawable: Drawable? = null
    private var hint: String? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        // Inflating first is required, because the setters called below look up iv_swan_eye,
        // iv_password and et_password, which exist only after this.
        val view = View.inflate(context, R.layout.view_password, this)
        val ivEye = view.findViewById<ImageView>(R.id.iv_swan_eye)
        // An attribute missing from the XML reads as null, which the setters pass on, clearing
        // that icon or hint; recycle frees the typed array once all four values are read.
        context.obtainStyledAttributes(attrs, R.styleable.PasswordView).apply {
            showDrawable = getDrawable(R.styleable.PasswordView_showDrawable)
            setHideDrawable(getDrawable(R.styleable.PasswordView_hideDrawable))
            setIconDrawable(getDrawable(R.styleable.PasswordView_iconDrawable))
            setHint(getString(R.styleable.PasswordView_pv_hint))
            recycle()
        }
        ivEye.setOnClickListener {
            val et = findViewById<EditText>(R.id.et_password)
            if (et.inputType != 0x90) {
                et.inputType = 0x90
                et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Changing the input type and transformation moves the cursor, so it is put back
                // after the last character.
                et.setSelection(et.text.length)
                showDrawable?.let {
                    DrawableCompat.wrap(it).run {
                        ivEye.setImageDrawable(this)
                    }
                }
            } else {
                // Back from 0x90 the field is set to 0x81 with dots, so every tap flips between
                // these two values.
                et.inputType = 0x81
                et.transformationMethod = PasswordTransformationMethod.getInstance()
                et.setSelection(et.text.length)
                hideDrawable?.let {
                    DrawableCompat.wrap(it).run {
                        ivEye.setImageDrawable(this)
                    }
                }
            }
        }
    }


    fun getShowDrawable(): Drawable? {
        return showDrawable
    }

    fun getHideDrawable(): Drawable? {
        return hideDrawable
    }

    fun getIconDrawable(): Drawable? {
        return iconDrawable
    }

    fun getHint(): String? {
        return hint
    }

    fun setShowDrawable(drawable: Drawable?) {
        showDrawable = drawable
    }

    fun setHideDrawable(drawable: Drawable?) {
        hideDrawable = drawable
        // The eye icon takes this image at once, so after construction it shows the masked-state
        // icon.
        findViewById<ImageView>(R.id.iv_swan_eye).setImageDrawable(drawable)
    }

    fun setIconDrawable(drawable: Drawable?) {
        iconDrawable = drawable
        findViewById<ImageView>(R.id.iv_password).setImageDrawable(drawable)
    }

    fun setHint(value: String?) {
        hint = value
        findViewById<EditText>(R.id.et_password).hint = hint
    }

    fun getContent(): String {
        val et = findViewById<EditText>(R.id.et_password)
        // Leading and trailing whitespace is dropped, so "  ab1 " gives "ab1" and input of only
        // spaces gives an empty string.
        return et.text.toString().trim()
    }

    fun setImeOptions(imeOptions: Int) {
        val et = findViewById<EditText>(R.id.et_password)
        et.imeOptions = imeOptions
    }

    fun textChange(): Observable<CharSequence> {
        // Emits the field's text on each later edit; skipInitialValue drops the text that is
        // current at subscription.
        return RxTextView.textChanges(findViewById<EditText>(R.id.et_password)).skipInitialValue()
    }
}

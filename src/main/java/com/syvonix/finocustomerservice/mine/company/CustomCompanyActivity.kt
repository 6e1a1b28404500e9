/*
 * Lets the user enter a company by hand: the name is typed into a text field, the industry comes
 * from a one-level picker, and the region comes from a three-level province/city/area picker built
 * from an asset JSON file. onCreate wires the listeners, then loadProvinceData parses the asset
 * through asyncIO and fills provinces, cityItems and areaItems in matching index order.
 * showZonePicker reads those three lists and stores the chosen Addr. Each name edit or picker
 * choice re-runs refreshSaveButton, and saving returns a Company in the result Intent under
 * "EXTRA_COMPANY" before finishing.
 */
package com.syvonix.finocustomerservice.mine.company

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.model.Addr
import com.syvonix.finocustomerservice.model.Company
import com.syvonix.finocustomerservice.model.JsonBean
import com.syvonix.finocustomerservice.util.getJsonFromAssets
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Single
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_custom_company.*
import org.json.JSONArray
import com.syvonix.utility.utils.hideSoftInput

class CustomCompanyActivity : BaseActivity() {

    private var provinces: List<JsonBean> = listOf()
    /**
     * cityItems[i] holds the city names of provinces[i], so its order must line up with provinces
     * for the picker.
     */
    private val cityItems = ArrayList<ArrayList<String>>()
    /**
     * areaItems[i][j] holds the area names of city j in province i; e.g. areaItems[0][1] is the
     * area list of the second city of the first province.
     */
    private val areaItems = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * Set only by the zone picker; it stays null if no region is ever confirmed, and is passed
     * into Company as it is.
     */
    private var addr: Addr? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_company)
        initToolBar(tb_company_edit)

        rl_company_industry.setOnClickListener { showIndustryPicker() }
        rl_company_zone.setOnClickListener { showZonePicker() }

        // RxBinding's textChanges emits the current text on subscribe, so the button state is
        // computed once at start and again on every edit.
        onDestroyDisposer.add(
            RxTextView.textChanges(et_company_name)
                .subscribe { cName -> refreshSaveButton(cName) }
        )

        bt_save.setOnClickListener {
            val industry = tv_company_industry.text.toString()
            val name = et_company_name.text.toString()
            val custom = Company(industry, name, addr, "")

            val intent = Intent()
            // This key must match the one OwingCompanyActivity reads in onActivityResult.
            intent.putExtra("EXTRA_COMPANY", custom)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Until this load completes, the zone picker is handed empty lists.
        loadProvinceData()
    }

    @SuppressLint("CheckResult")
    private fun loadProvinceData() {
        // The empty error Consumer swallows failures, leaving all three lists empty.
        onDestroyDisposer.add(provinceData().asyncIO().subscribe(Consumer { provinceBeanList ->
            provinces = provinceBeanList

            //选项1
            provinces.forEachIndexed { index, _ ->
                val cityList = ArrayList<String>() //该省的城市列表（第二级）
                // Area lists for each city of this province, kept in the same order as cityList.
                val provinceAreaList = ArrayList<ArrayList<String>>() //该省的所有地区列表（第三极）

                provinces[index].cityList.forEach {
                    val city = it.name
                    cityList.add(city) //添加城市

                    val cityAreaList = ArrayList<String>() //该城市的所有地区列表
                    cityAreaList.addAll(it.area)

                    provinceAreaList.add(cityAreaList) //添加该省所有地区数据
                }
                /**
                 * 添加城市数据
                 */
                cityItems.add(cityList)
                /**
                 * 添加地区数据
                 */
                areaItems.add(provinceAreaList)
            }
        }, Consumer {}))
    }

    /**
     * Save is enabled only when the name is non-empty and both the industry and zone texts are
     * non-empty and differ from R.string.unset.
     */
    private fun refreshSaveButton(cName: CharSequence) {
        val industry = tv_company_industry.text
        val zone = tv_company_zone.text
        bt_save.isEnabled =
            cName.isNotEmpty() && industry.isNotEmpty() && industry != getString(R.string.unset) && zone.isNotEmpty() && zone != getString(
                R.string.unset
            )
    }

    @SuppressLint("CheckResult")
    private fun provinceData(): Single<ArrayList<JsonBean>> = Single.fromCallable {
        val provinceData = getJsonFromAssets("province.json")
        parseData(provinceData)
    }

    /**
     * Reads the text as a JSON array and converts each element to JsonBean with gson; any
     * exception, such as invalid JSON or a non-object element, ends parsing and returns only the
     * beans converted so far.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)

            (0 until data.length()).mapTo(detail) {
                gson.fromJson(
                    data.optJSONObject(it).toString(),
                    JsonBean::class.java
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detail
    }

    private fun showIndustryPicker() {
        hideSoftInput(et_company_name, this)
        // The picker returns an index into this list, and that label is written to
        // tv_company_industry.
        val options1Items = listOf("银行", "证券", "保险", "公募", "私募", "其他")
        val pvOptions =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                tv_company_industry.text = options1Items[options1]
                // The industry text changed without a name edit, so the save button state is
                // re-checked here explicitly.
                refreshSaveButton(et_company_name.text.toString())
            })
                .apply {
                    setTitleText(getString(R.string.company_industry))
                    setTitleSize(17)
                    setDividerColor(Color.parseColor("#dddddd"))
                    setTitleBgColor(Color.TRANSPARENT)
                    setBgColor(Color.parseColor("#ffffff"))
                    setTitleColor(Color.parseColor("#ffffff"))
                    setCancelColor(Color.parseColor("#000000"))
                    setSubmitColor(Color.parseColor("#4285f4"))
                    setSubCalSize(17)
                    setTextColorCenter(Color.parseColor("#000000"))
                    isRestoreItem(false)
                }
                .build<String>()

        pvOptions.setPicker(options1Items)//一级选择器
        pvOptions.show()
    }

    private fun showZonePicker() {
        hideSoftInput(et_company_name, this)
        val options1Items = provinces
        val options2Items = cityItems
        val options3Items = areaItems
        val pvOptions =
            OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    val d1 = listOf("北京市", "上海市", "天津市", "重庆市", "香港", "澳门")
                    // Each level falls back to "" when its list is empty, so a missing level
                    // leaves a blank part in both the display text and Addr.
                    val pvd = if (options1Items.size > 0) options1Items[options1].pickerViewText else ""
                    val pvd2 = if (options2Items.size > 0 && options2Items[options1].size > 0)
                        options2Items[options1][option2] else ""
                    val pvd3 =
                        if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][option2].size > 0)
                            options3Items[options1][option2][options3] else ""
                    // When pvd is one of the names in d1, the city is left out of the displayed
                    // text: pvd in d1 with pvd2 "X" and pvd3 "Y" shows pvd+"Y", otherwise
                    // pvd+"X"+"Y".
                    val txx = if (d1.contains(pvd)) {
                        "$pvd"
                    } else {
                        "$pvd$pvd2"
                    } + "$pvd3"

                    // Addr keeps all three parts even when the display text drops the city.
                    addr = Addr(pvd, pvd2, pvd3)

                    tv_company_zone.text = txx
                    refreshSaveButton(et_company_name.text.toString())
                })
                .apply {
                    setTitleText("公司地区")
                    setDividerColor(Color.parseColor("#dddddd"))
                    setBgColor(Color.parseColor("#ffffff"))
                    setTitleColor(Color.parseColor("#ffffff"))
                    setCancelColor(Color.parseColor("#000000"))
                    setSubmitColor(Color.parseColor("#4285f4"))
                    setSubCalSize(17)
                    setTextColorCenter(Color.parseColor("#000000"))
                    setTitleSize(17)
                }
                .build<String>()

        // The three lists must be index-aligned: options2Items[i] belongs to options1Items[i], and
        // options3Items[i][j] belongs to city j of that province.
        pvOptions.setPicker(options1Items, options2Items, options3Items) //三级选择器
        pvOptions.show()
    }
}

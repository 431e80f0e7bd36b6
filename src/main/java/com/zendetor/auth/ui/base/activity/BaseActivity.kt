package com.zendetor.auth.ui.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * Activity whose content is the data-bound layout layoutId. Subclasses that set a theme do it
 * before super.onCreate, so the layout is inflated with it.
 */
abstract class BaseActivity<B : ViewDataBinding>(private val layoutId: Int) :
    AppCompatActivity() {

    lateinit var binding: B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.lifecycleOwner = this
    }
}

package com.abc.matting.ui.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

/** Shows an effect's result: the title from "titleKey" and the image at "imgUrlKey". */
class EffectEndActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("titleKey")
        val image = ImageView(this)
        setContentView(image)
        Glide.with(this).load(intent.getStringExtra("imgUrlKey")).into(image)
    }
}

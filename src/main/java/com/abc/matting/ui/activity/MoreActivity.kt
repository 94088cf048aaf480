package com.abc.matting.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** The plainest screen with its title (the manifest's label); its own content is not here. */
class MoreActivity : AppCompatActivity()

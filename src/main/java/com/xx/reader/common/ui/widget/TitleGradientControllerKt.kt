package com.xx.reader.common.ui.widget

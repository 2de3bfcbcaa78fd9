package com.qq.reader.extension

/*
 * Lists the kinds of toast the home screen can show.
 */
package com.zenvaria.tv.ui.screens.home

enum class ToastType { SUCCESS, ERROR, INFO }

package com.ralvatro.shareit.views.home;

import androidx.lifecycle.ViewModel;

/**
 * The home screen's ViewModel; the screen keeps its state in Config, so it holds nothing yet.
 */
public class HomeViewModel extends ViewModel {
}

package com.lorvazo.wikitest;

import android.app.Application;

import java.util.ArrayList;

// Holds the game state shared between activities.
public class QuizApplication extends Application  {
	
	// The class member variable can be added here since only one instance (a singleton) of
	// this class will be created by the runtime.
	private ArrayList<Game.Questions> listQuestions;
	private int answeredQuestions;
    /**
     * The remaining round time in ms. It is banked between questions and across pauses.
     */
    private long time;
	
	@Override
	public void onCreate() {
	    super.onCreate();
	}

	@Override
	public void onTerminate() {
	    super.onTerminate();
	}
	
	/**
	 * Clears the round. The null list is what makes Game.init load the questions again and set the
	 * time to 45000.
	 */
	public void restart() {
		this.listQuestions = null;
		this.answeredQuestions = 0;
		this.time = 0;
	}
	
	public ArrayList<Game.Questions> getListQuestions() {
		return listQuestions;
	}

	public void setListQuestions(ArrayList<Game.Questions> listQuestions) {
		this.listQuestions = listQuestions;
	}

	public int getAnsweredQuestions() {
		return answeredQuestions;
	}

	public void setAnsweredQuestions(int answeredQuestions) {
		this.answeredQuestions = answeredQuestions;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	
	
}

/*
 * showNextQuestion asks the database for a question in the foreign language and fills the four
 * buttons. choose disables all buttons, colours the right one green and a wrong pick red, then
 * posts nextQuestion on wordView after a delay. onDestroyView removes that pending callback, so it
 * can't run against views that are gone.
 */
package com.talravio.android.dictionary.activities.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.dictionary.model.database.QuizQuestion;

import java.util.List;

/**
 * Quiz tab: shows a word and four translations in random order. A pick is marked right or wrong
 * (a wrong pick also shows the right one), then the next question follows.
 */
public class QuizFragment extends BaseFragment {
	static final int RIGHT_COLOR = Color.rgb(0x33, 0x99, 0x33);
	static final int WRONG_COLOR = Color.rgb(0xCC, 0x33, 0x33);
	/**
	 * Time the coloured result stays visible before the next question replaces it.
	 */
	static final long NEXT_QUESTION_DELAY_MS = 1500;

	/**
	 * The button count comes from this array, and showNextQuestion reads that many choices, so
	 * getChoices must return at least four.
	 */
	private static final int[] CHOICE_IDS = { R.id.quiz_choice_1,
			R.id.quiz_choice_2, R.id.quiz_choice_3, R.id.quiz_choice_4 };

	private TextView wordView;
	private final Button[] choiceButtons = new Button[CHOICE_IDS.length];
	/**
	 * Taken from the first button before any recolouring, and used to restore every button for
	 * each new question.
	 */
	private Drawable defaultBackground;
	private QuizQuestion question;

	private final Runnable nextQuestion = new Runnable() {
		@Override
		public void run() {
			showNextQuestion();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quiz, container, false);
		wordView = (TextView) view.findViewById(R.id.quiz_word);

		View.OnClickListener pick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose((Button) v);
			}
		};
		for (int i = 0; i < CHOICE_IDS.length; i++) {
			choiceButtons[i] = (Button) view.findViewById(CHOICE_IDS[i]);
			choiceButtons[i].setOnClickListener(pick);
		}
		// Must happen before showNextQuestion, which reads defaultBackground.
		defaultBackground = choiceButtons[0].getBackground();

		showNextQuestion();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticUtils.event(getActivity(), "Quiz_Tab");
	}

	@Override
	public void onDestroyView() {
		wordView.removeCallbacks(nextQuestion);
		super.onDestroyView();
	}

	private void showNextQuestion() {
		question = getDatabase().selectNextQuizQuestion(
				getDatabase().getForeignLanguage());
		wordView.setText(question.getWord());
		List<String> choices = question.getChoices();
		for (int i = 0; i < choiceButtons.length; i++) {
			Button button = choiceButtons[i];
			button.setText(choices.get(i));
			// Each button gets its own drawable from the constant state, since setBackgroundColor
			// replaced the original background.
			button.setBackgroundDrawable(defaultBackground.getConstantState().newDrawable());
			button.setEnabled(true);
		}
	}

	private void choose(Button picked) {
		for (Button button : choiceButtons) {
			// Buttons stay disabled until the next question, so a second tap can't post another
			// nextQuestion.
			button.setEnabled(false);
			// The answer is matched by button text, so two choices with equal text would both turn
			// green.
			if (button.getText().toString().equals(question.getAnswer())) {
				button.setBackgroundColor(RIGHT_COLOR);
			}
		}
		if (!picked.getText().toString().equals(question.getAnswer())) {
			picked.setBackgroundColor(WRONG_COLOR);
		}
		// Posted on wordView so that removeCallbacks on the same view in onDestroyView cancels it.
		wordView.postDelayed(nextQuestion, NEXT_QUESTION_DELAY_MS);
	}
}

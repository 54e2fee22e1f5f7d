/*
 * Edits one bookmark keyed by the URL in the Content extra. The name field is prefilled from a
 * saved bookmark with the same URL. Save writes Name, Url and ItemId to the user database's
 * Bookmark table, delete removes rows with that URL, and both buttons close the screen.
 */
package com.zenvevia.amp.lib.web;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.lib.base.AMPActivity;
import com.zenvevia.amp.lib.persistance.DatabaseManager;
import com.zenvevia.amp.lib.persistance.DatabaseService;

/**
 * Adds or edits the user's bookmark of a page ("Content", from the item "Id"): its name, or
 * deletes it.
 */
public class BookmarkActivity extends AMPActivity
{
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		onCreate(savedInstanceState, R.layout.activity_bookmark);
		url = getIntent().getStringExtra("Content");
		for(com.zenvevia.amp.lib.item.Item bookmark : com.zenvevia.amp.lib.item.ItemManager.getBookmarks())
		{
			if(url.equals(((Bookmark)bookmark).getUrl()))
			{
				((EditText)findViewById(R.id.bookmark_name)).setText(bookmark.getName());
			}
		}
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DatabaseService database = DatabaseManager.getUserDatabase();
				ContentValues values = new ContentValues();
				values.put("Name", ((EditText)findViewById(R.id.bookmark_name)).getText().toString().trim());
				values.put("Url", url);
				values.put("ItemId", getIntent().getIntExtra("Id", 0));
				// Updates every row with this URL and inserts only when none matched, so saving
				// twice never adds a second row for the same URL.
				if(database.update("Bookmark", values, "Url = ?", url) == 0)
				{
					database.insert("Bookmark", values);
				}
				finish();
			}
		});
		findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DatabaseManager.getUserDatabase().delete("Bookmark", "Url = ?", url);
				finish();
			}
		});
	}
}

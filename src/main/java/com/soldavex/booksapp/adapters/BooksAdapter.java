/*
 * Binds each BookModel of a list to a single-TextView row. Taps are passed on, with the row's
 * model and view, to the listener given at construction.
 */
package com.soldavex.booksapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.models.BookModel;

import java.util.ArrayList;

import islamicbooks.kitabulfitan.R;

/**
 * The home list: a row shows a book's title, and a tap hands the row's model to the listener.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BookModel book, View v);
    }

    /**
     * This is the caller's own list, not a copy, so changes to it show only after the caller
     * notifies the adapter.
     */
    private final ArrayList<BookModel> books;
    private final OnItemClickListener listener;

    public BooksAdapter(ArrayList<BookModel> books, OnItemClickListener listener) {
        this.books = books;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookModel book = books.get(position);
        holder.title.setText(book.book_name);
        // A new listener is set on every bind, so a recycled row always reports the book it now
        // shows, never the one it showed before.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(book, v));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated book_item root is cast straight to TextView, so the layout's root must
            // stay a TextView or row creation throws ClassCastException.
            title = (TextView) itemView;
        }
    }
}

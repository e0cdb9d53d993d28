/*
 * Connects WelcomeFragment's two view fields to the inflated layout on bind and clears both
 * references on unbind, so the fragment keeps no view after unbinding.
 */
package net.veltalio.watch.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.veltalio.watch.R;

public class WelcomeFragment$$ViewBinder<T extends net.veltalio.watch.main.WelcomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so both views must exist in the source
    // layout.
    view = finder.findRequiredView(source, R.id.welcomeView, "field 'welcomeView'");
    target.welcomeView = finder.castView(view, R.id.welcomeView, "field 'welcomeView'");
    view = finder.findRequiredView(source, R.id.version, "");
    target.mVer = finder.castView(view, R.id.version, "");
  }

  @Override
  public void unbind(T target) {
    target.welcomeView = null;
    target.mVer = null;
  }
}
